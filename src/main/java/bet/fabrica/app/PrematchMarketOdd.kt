/*
 * One odd within a market; mk_id and op_id default to null.
 */
package bet.fabrica.app

data class PrematchMarketOdd(
    val id: Int,
    val market: String,
    val option: String,
    val cotation: String,
    val suspended: Boolean,
    val mk_id: Int? = null,
    val op_id: Int? = null
)
