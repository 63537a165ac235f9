/*
 * Pairs a market and option with its price, all kept as non-null strings.
 */
package bet.fabrica.app.state

data class FeaturedIndexSelection(
    val market: String,
    val option: String,
    val price: String
)
