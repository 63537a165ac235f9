/*
 * Immutable value for one market option: its cotation text, a suspended flag and optional numeric
 * mk_id and op_id.
 */
package bet.fabrica.app

data class PrematchOddItem(
    val id: Int,
    val market: String,
    val option: String,
    val cotation: String,
    val suspended: Boolean,
    val mk_id: Int? = null,
    val op_id: Int? = null
)
