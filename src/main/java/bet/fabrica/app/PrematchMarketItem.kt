/*
 * Groups one market's odds under a market name with a quantity count.
 */
package bet.fabrica.app

data class PrematchMarketItem(
    val id: String,
    val market: String,
    val quantity: Int,
    val odds: List<PrematchMarketOdd>
)
