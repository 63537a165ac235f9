package bet.fabrica.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun clearBetSelectionsAfterDelay(
    authViewModel: AuthViewModel,
    onRequest: MutableState<Boolean>,
) {
    // After 650 ms, clears the selections first, then resets the request flag.
    delay(650)
    authViewModel.clearBetSelections()
    onRequest.value = false
}
