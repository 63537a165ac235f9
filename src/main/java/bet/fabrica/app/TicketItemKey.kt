/*
 * Turns a per-item key function into an index lookup over items.
 */
package bet.fabrica.app

class TicketItemKey(
    private val key: (BetTicketItem) -> Any,
    private val items: List<BetTicketItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
