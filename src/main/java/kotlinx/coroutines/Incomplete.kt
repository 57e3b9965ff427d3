package kotlinx.coroutines

internal interface Incomplete {
    fun isActive(): Boolean
    /**
     * Empty always returns null here; InactiveNodeList returns the NodeList it holds.
     */
    fun getList(): NodeList?
}
