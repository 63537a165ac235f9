/*
 * Pairs a hunch string with its error message as a value.
 */
package bet.fabrica.app

data class BetPuleErrorItem(
    val hunch: String,
    val error: String,
)
