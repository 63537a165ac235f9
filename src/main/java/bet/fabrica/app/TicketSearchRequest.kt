/*
 * Bundles the four string filters for a ticket search: status, date, client and coupon.
 */
package bet.fabrica.app

data class TicketSearchRequest(
    val status: String,
    val date: String,
    val client: String,
    val coupon: String
)
