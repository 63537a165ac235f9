/*
 * Holds one entry of JbTicket's hunches list as an immutable value.
 */
package bet.fabrica.app

/**
 * Amounts are strings, and no field is nullable.
 */
data class JbTicketHunch(
    val award_amount: String,
    val awards: String,
    val bet_amount: String,
    val date: String,
    val extraction: String,
    val hunches: List<String>,
    val id: Int,
    val lottery: String,
    val market: String,
    val status: String,
    val unit_amount: String
)
