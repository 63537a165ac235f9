package bet.fabrica.app

import androidx.navigation.NavController

class OpenTicketHandler(private val navController: NavController?, private val ticket: BetTicketItem) : (Int) -> Unit {
    /**
     * The index is ignored; with a null NavController nothing happens.
     */
    override fun invoke(index: Int) {
        navController?.navigate("bet-ticket/${ticket.id}")
    }
}
