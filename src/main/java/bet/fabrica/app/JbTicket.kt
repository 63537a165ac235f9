/*
 * Holds one ticket as an immutable data class, nesting its hunches as JbTicketHunch entries beside
 * per-outcome hunch counts.
 */
package bet.fabrica.app

/**
 * Amounts stay strings, and gift_number is the only nullable field.
 */
data class JbTicket(
    val id: Number,
    val ticket_url: String,
    val bet_amount: String,
    val award_amount: String,
    val pay_pix: Boolean,
    val client_name: String,
    val coupon: String,
    val created_at: String,
    val gift_number: String?,
    val gift_number_awards: String,
    val hunches: List<JbTicketHunch>,
    val lose_hunches: Int,
    val opened_hunches: Int,
    val refund_hunches: Int,
    val seller_name: String,
    val status: String,
    val status_label: String,
    val total_hunches: Int,
    val type: String,
    val win_hunches: Int
)
