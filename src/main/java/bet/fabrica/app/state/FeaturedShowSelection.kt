/*
 * Holds one priced market option; only its ids and status may be null.
 */
package bet.fabrica.app.state

data class FeaturedShowSelection(
    val odd_id: Int?,
    val mk_id: Int?,
    val op_id: Int?,
    val market: String,
    val option: String,
    val price: String,
    val status: String?,
)
