/*
 * Pairs a pule string with the error string attached to that pule.
 */
package bet.fabrica.app

data class LotoPuleErrorItem(
    val pule: String, val error: String
)
