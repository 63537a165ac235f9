/*
 * One odd with a suspended flag, where cotacao is a Double and price a String.
 */
package bet.fabrica.app.state

data class LiveEventMarketOdd(
    val id_od: String,
    val odd: String,
    val suspended: Boolean,
    val cotacao: Double,
    val price: String,
)
