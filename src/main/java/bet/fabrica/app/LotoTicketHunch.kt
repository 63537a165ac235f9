/*
 * Immutable record of one ticket entry: its lottery, status, selections, hit count, contest, and
 * amounts kept as strings.
 */
package bet.fabrica.app

data class LotoTicketHunch(
    val id: Int,
    val loto_id: String,
    val loto_label: String,
    val status: String,
    val selections: List<String>,
    val hits: Int,
    val contest: String,
    val contest_datetime: String,
    val use_black_red: Boolean,
    val bet_amount: String,
    val award_amount: String,
)
