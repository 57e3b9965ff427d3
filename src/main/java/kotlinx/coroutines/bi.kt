package kotlinx.coroutines

internal class bi {
    fun a(state: String): String = "List{$state}[]"
}
