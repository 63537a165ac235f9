/*
 * Immutable value holding one hunch's amounts, contest fields and selected entries.
 */
package bet.fabrica.app

data class LotoPuleHunch(
    val bet_amount: Number,
    val award_amount: Number,
    val contest: String,
    val contest_date: String,
    val id: String,
    val loto_id: String,
    val loto_display: String,
    val selections: List<String>
)
