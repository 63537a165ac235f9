/*
 * Immutable value pairing a reference string with an Int percentage, with no range enforced.
 */
package bet.fabrica.app.state

data class LiveMarketPercent(
    val reference: String,
    val percentage: Int,
)
