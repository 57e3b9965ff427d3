/*
 * Two Incomplete states: Empty holds no list and takes its activity from a constructor flag, while
 * InactiveNodeList wraps a NodeList, reports inactive and renders it labelled New.
 */
package kotlinx.coroutines

private class Empty(private val active: Boolean) : Incomplete {
    override fun isActive(): Boolean = active
    override fun getList(): NodeList? = null
    override fun toString(): String = "Empty{${if (isActive()) "Active" else "New"}}"
}

internal class InactiveNodeList(private val list: NodeList) : Incomplete {
    override fun getList(): NodeList = list
    /**
     * Always false here, unlike Empty, where the constructor flag decides.
     */
    override fun isActive(): Boolean = false
    override fun toString(): String = getList().getString("New")
}
