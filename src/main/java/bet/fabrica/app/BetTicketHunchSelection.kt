/*
 * One market option, with price and status kept as raw strings.
 */
package bet.fabrica.app

data class BetTicketHunchSelection(
    val id: Int, val market: String, val option: String, val price: String, val status: String
)
