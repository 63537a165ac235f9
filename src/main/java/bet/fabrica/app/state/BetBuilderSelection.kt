/*
 * Holds one selection with String ids, an Int mk_id and a nullable op_id; price is kept as a
 * String.
 */
package bet.fabrica.app.state

data class BetBuilderSelection(
    val id: String,
    val odd_id: String,
    val mk_id: Int,
    val op_id: Int?,
    val price: String,
    val market: String,
    val option: String
)
