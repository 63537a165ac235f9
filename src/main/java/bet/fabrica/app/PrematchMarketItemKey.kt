/*
 * Adapts a two-argument key function into an index-only lambda by looking up items[i].
 */
package bet.fabrica.app

class PrematchMarketItemKey(
    private val key: (Int, PrematchMarketItem) -> Any,
    private val items: List<PrematchMarketItem>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
