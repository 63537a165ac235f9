/*
 * Carries one ticket row, with its amounts and creation time kept as strings.
 */
package bet.fabrica.app

data class TicketList(
    val id: Int,
    val coupon: String,
    val modality: String,
    val created_at: String,
    val bet_amount: String,
    val commission: String,
    val status: String,
    val award_amount: String,
    val client_name: String
)
