/*
 * Holds one error entry: its id, error and action text, and a nullable correct_price.
 */
package bet.fabrica.app

data class BetHunchErrorItem(
    val id: String,
    val error: String,
    val action: String,
    val correct_price: String?
)
