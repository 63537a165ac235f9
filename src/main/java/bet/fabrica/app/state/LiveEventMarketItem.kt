/*
 * Groups the odds of one market under its code, name and mk_id.
 */
package bet.fabrica.app.state

data class LiveEventMarketItem(
    val market_code: String,
    val market: String,
    val mk_id: String,
    val odds: List<LiveEventMarketOdd>,
)
