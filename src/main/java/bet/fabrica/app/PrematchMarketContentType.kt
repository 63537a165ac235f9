/*
 * Reports a null content type for every index; items[i] still throws when i is out of range.
 */
package bet.fabrica.app

class PrematchMarketContentType(
    private val items: List<PrematchMarketItem>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
