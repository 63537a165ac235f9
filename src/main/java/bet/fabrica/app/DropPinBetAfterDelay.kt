/*
 * Waits 650 ms, drops the pinned bet reference in the view model, then resets onRequest to false.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun dropPinBetAfterDelay(
    authViewModel: AuthViewModel,
    onRequest: MutableState<Boolean>,
) {
    delay(650)
    authViewModel.dropPinBetReference()
    onRequest.value = false
}
