/*
 * Holds integer lists, each inner list forming one contradiction pair.
 */
package bet.fabrica.app.state

data class BetBuilderContradiction(
    val pairs: List<List<Int>>,
)
