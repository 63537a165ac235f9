/*
 * Waits 650 ms, then removes the builder block identified by its event_id from the view model and
 * resets onRequest to false.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import bet.fabrica.app.state.BetBuilderBlock
import kotlinx.coroutines.delay

suspend fun removeBuilderBlockAfterDelay(
    authViewModel: AuthViewModel,
    block: BetBuilderBlock,
    onRequest: MutableState<Boolean>,
) {
    delay(650)
    authViewModel.removeBuilderBlock(block.event_id)
    onRequest.value = false
}
