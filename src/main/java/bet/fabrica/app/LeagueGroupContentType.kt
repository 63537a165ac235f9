/*
 * Adapts a per-item content-type function into a lookup by index over the league group list.
 */
package bet.fabrica.app

class LeagueGroupContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ResponseLeagueGroup>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
