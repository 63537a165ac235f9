/*
 * Renders the ticket at a given list index as a lazy list item. Its open action is built from the
 * navigation controller, and its cancel action is built from the selected-ticket and cancel-dialog
 * states that the caller holds.
 */
package bet.fabrica.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

class TicketItemContent(
    private val items: List<BetTicketItem>,
    private val navController: NavController,
    private val selectedTicket: MutableState<BetTicketItem?>,
    private val dialogCancelTicket: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]

        val openTicketHandler = OpenTicketHandler(navController, item)

        // Without keys, remember keeps the cancel handler from the first composition at this slot.
        // Later changes to the state holders passed in are not picked up.
        val cancelTicketLambda = remember {
            SelectTicketForCancel(selectedTicket, dialogCancelTicket)
        }

        TicketComponent(
            item = item,
            normalOptions = true,
            onOpenTicket = openTicketHandler,
            onCancel = cancelTicketLambda
        )
    }
}
