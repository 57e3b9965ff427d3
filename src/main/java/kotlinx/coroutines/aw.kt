package kotlinx.coroutines

internal interface aw {
    fun b(): Boolean
    /**
     * ao always returns null here; av returns the bi it holds.
     */
    fun o_(): bi?
}
