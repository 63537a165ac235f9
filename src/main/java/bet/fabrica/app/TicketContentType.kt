/*
 * Turns a per-item content-type function into an index lookup over items.
 */
package bet.fabrica.app

class TicketContentType(
    private val contentType: (BetTicketItem) -> Any?,
    private val items: List<BetTicketItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
