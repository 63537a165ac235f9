/*
 * Adapts a per-item key function into a lookup by index over league groups.
 */
package bet.fabrica.app

class LeagueGroupItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<ResponseLeagueGroup>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
