package bet.fabrica.app

import androidx.navigation.NavController

class OpenTicketHandler(private val navController: NavController?, private val ticket: BetTicketItem) : (Int) -> Unit {
    /**
     * The id passed in is ignored; the route takes the held ticket's id. With a null
     * NavController nothing happens.
     */
    override fun invoke(ticketId: Int) {
        navController?.navigate("bet-ticket/${ticket.id}")
    }
}
