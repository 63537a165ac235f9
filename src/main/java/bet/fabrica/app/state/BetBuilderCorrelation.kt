/*
 * Holds a float min_factor together with a list of BetBuilderPair entries.
 */
package bet.fabrica.app.state

data class BetBuilderCorrelation(
    val min_factor: Float,
    val pairs: List<BetBuilderPair>
)
