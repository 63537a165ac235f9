/*
 * Ticket click handler: it stores the chosen ticket, then sets the cancel-dialog flag to true.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState

class SelectTicketForCancel(
    private val selectedTicket: MutableState<BetTicketItem?>,
    private val dialogCancelTicket: MutableState<Boolean>,
) : (BetTicketItem) -> Unit {
    override fun invoke(ticket: BetTicketItem) {
        selectedTicket.value = ticket
        dialogCancelTicket.value = true
    }
}
