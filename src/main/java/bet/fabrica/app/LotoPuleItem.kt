/*
 * Immutable value for one item; unlike LotoPuleHunch, its amounts are Float and hits is an Int.
 */
package bet.fabrica.app

data class LotoPuleItem(
    val award_amount: Float,
    val bet_amount: Float,
    val contest: String,
    val contest_date: String,
    val hits: Int,
    val id: String,
    val name: String,
    val selections: List<String>
)
