/*
 * Keeps a ticket search's chosen filters together with the tickets it returned and an error flag.
 */
package bet.fabrica.app

data class TicketSearchState(
    val status_id: String,
    val date_id: String,
    val client: String,
    val coupon: String,
    val tickets: List<BetTicketItem>, // ✅ lista dos resultados retornados
    val error: Boolean
)
