/*
 * Pairs a list of Int values in options with a single float factor.
 */
package bet.fabrica.app.state

data class BetBuilderPair(
    val options: List<Int>,
    val factor: Float
)
