/*
 * A named market holding its list of LiveMainMarketOdd entries.
 */
package bet.fabrica.app.state

data class LiveMainMarket(
    val name: String,
    val odds: List<LiveMainMarketOdd>,
)
