/*
 * Holds no nodes; getString("New") gives "List{New}[]" for any label.
 */
package kotlinx.coroutines

internal class NodeList {
    fun getString(state: String): String = "List{$state}[]"
}
