/*
 * Handles picking a date: handleSearch runs with the current modality id and the new date id only
 * when the id changes, and the chosen item is stored either way.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class DateSelectHandler(
    private val selectedDate: MutableState<KeyValueItem>,
    private val item: KeyValueItem,
    private val selectedModality: MutableState<KeyValueItem>,
    private val results: MutableState<List<ResultItem>>,
    private val onRequest: MutableState<Boolean>,
    private val authViewModel: AuthViewModel,
    private val userToken: State<String>
) {

    suspend operator fun invoke() {
        if (selectedDate.value.id != item.id){
            handleSearch(results, onRequest, authViewModel, userToken, selectedModality.value.id, item.id)
        }
        // Assigned after handleSearch returns, so the state still holds the old date during that
        // call.
        selectedDate.value = item
    }
}
