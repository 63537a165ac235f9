/*
 * Wraps the cancel-ticket handler as a suspend callable object. This lets a coroutine run it with
 * the screen's shared Compose state bound once at construction.
 */
package bet.fabrica.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class CancelTicketAction(
    private val onRequest: MutableState<Boolean>,
    private val context: Context,
    private val selectedTicket: MutableState<BetTicketItem?>,
    private val userToken: State<String>,
    private val authViewModel: AuthViewModel,
    private val dialogCancelTicket: MutableState<Boolean>,
    private val selectedStatus: MutableState<KeyValueItem>,
    private val selectedDate: MutableState<KeyValueItem>,
    private val clientName: MutableState<String>,
    private val coupon: MutableState<String>,
    private val searchError: MutableState<Boolean>,
    private val tickets: MutableState<List<BetTicketItem>?>,
) {
    /**
     * Forwards every held state to handleCancelTicket. The argument order there differs from the
     * constructor's, so any reordering must keep this call matching the handler's parameters.
     */
    suspend operator fun invoke() = handleCancelTicket(
        onRequest,
        context,
        selectedTicket,
        userToken,
        authViewModel,
        dialogCancelTicket,
        selectedStatus,
        selectedDate,
        clientName,
        coupon,
        searchError,
        tickets
    )
}
