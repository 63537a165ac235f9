/*
 * Waits 650 ms, adds the hunch to the view model's selections, then resets onRequest to false; if
 * cancelled during the wait, neither step runs.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import bet.fabrica.app.state.HunchModel
import kotlinx.coroutines.delay

suspend fun addHunchAfterDelay(
    authViewModel: AuthViewModel,
    hunch: HunchModel,
    onRequest: MutableState<Boolean>,
) {
    delay(650)
    authViewModel.addSelection(hunch)
    onRequest.value = false
}
