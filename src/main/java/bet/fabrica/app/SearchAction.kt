/*
 * Runs the ticket search from whatever status and date options are selected, as a suspend callable
 * object.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class SearchAction(
    private val selectedStatus: MutableState<KeyValueItem>,
    private val selectedDate: MutableState<KeyValueItem>,
    private val onRequest: MutableState<Boolean>,
    private val userToken: State<String>,
    private val clientName: MutableState<String>,
    private val coupon: MutableState<String>,
    private val authViewModel: AuthViewModel,
    private val searchError: MutableState<Boolean>,
    private val tickets: MutableState<List<BetTicketItem>?>,
) {
    /**
     * Both ids are read at each call, not at construction, so later selection changes are picked
     * up.
     */
    suspend operator fun invoke() = handleSearch(
        onRequest,
        userToken,
        clientName,
        coupon,
        authViewModel,
        searchError,
        tickets,
        selectedStatus.value.id,
        selectedDate.value.id
    )
}
