/*
 * Immutable record for one ticket, carrying its hunches as LotoTicketHunch values plus Int counts
 * named by outcome.
 */
package bet.fabrica.app

/**
 * Amounts are Strings here while id is a Number, so equality on id depends on its runtime type.
 */
data class LotoTicket(
    val id: Number,
    val lottery: String,
    val ticket_url: String,
    val hunches: List<LotoTicketHunch>,
    val bet_amount: String,
    val award_amount: String,
    val client_name: String,
    val coupon: String,
    val created_at: String,
    val lose_hunches: Int,
    val opened_hunches: Int,
    val refund_hunches: Int,
    val seller_name: String,
    val status: String,
    val status_label: String,
    val pay_pix: Boolean,
    val total_hunches: Int,
    val type: String,
    val win_hunches: Int
)
