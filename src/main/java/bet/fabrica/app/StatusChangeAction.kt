package bet.fabrica.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class StatusChangeAction(
    private val selectedStatus: MutableState<KeyValueItem>,
    private val item: KeyValueItem,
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
     * Picking the current status again only reassigns it, without sending a request.
     */
    suspend operator fun invoke() {
        // Search again only when a different status was picked
        if (selectedStatus.value.id != item.id) {
            handleSearch(
                onRequest,
                userToken,
                clientName,
                coupon,
                authViewModel,
                searchError,
                tickets,
                item.id,
                selectedDate.value.id
            )
        }
        // Stored after the search, so the search is passed item.id directly because selectedStatus
        // still holds the old value here.
        selectedStatus.value = item
    }
}
