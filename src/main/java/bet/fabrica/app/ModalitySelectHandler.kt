/*
 * Handles picking a modality: handleSearch runs with the new modality id and the current date id
 * only when the id changes, and the chosen item is stored either way.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ModalitySelectHandler(
    private val selectedModality: MutableState<KeyValueItem>,
    private val item: KeyValueItem,
    private val selectedDate: MutableState<KeyValueItem>,
    private val results: MutableState<List<ResultItem>>,
    private val onRequest: MutableState<Boolean>,
    private val authViewModel: AuthViewModel,
    private val userToken: State<String>
) {


    suspend operator fun invoke() {
        if (selectedModality.value.id != item.id){
            handleSearch(results,onRequest, authViewModel, userToken, item.id, selectedDate.value.id)
        }
        // Assigned after handleSearch returns, so the state still holds the old modality during
        // that call.
        selectedModality.value = item
    }
}
