package kotlinx.coroutines

private class ao(private val a: Boolean) : aw {
    override fun b(): Boolean = a
    override fun o_(): bi? = null
    override fun toString(): String = "Empty{${if (b()) "Active" else "New"}}"
}

internal class av(private val list: bi) : aw {
    override fun o_(): bi = list
    /**
     * Always false here, unlike ao, where the constructor flag decides.
     */
    override fun b(): Boolean = false
    override fun toString(): String = o_().a("New")
}
