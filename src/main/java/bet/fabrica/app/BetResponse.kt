/*
 * Pairs a reply message with the integer id of a ticket.
 */
package bet.fabrica.app

data class BetResponse(
    val message: String,
    val ticket_id: Int
)
