/*
 * Copies the default client name and settled gift number into the editable states when they are
 * non-empty, then updates a clock state every 500 ms in an endless loop. It returns only when its
 * coroutine is cancelled.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

suspend fun syncPulseState(
    defaultClientName: State<String>,
    settledGiftNumber: State<String>,
    clientName: MutableState<String>,
    giftNumber: MutableState<String>,
    currentTimeMillis: MutableLongState
) {
    println(defaultClientName.value)
    println(settledGiftNumber.value)
    // Empty defaults leave any value already typed unchanged.
    if (!defaultClientName.value.isNullOrEmpty()) clientName.value =
        defaultClientName.value
    if (!settledGiftNumber.value.isNullOrEmpty()) giftNumber.value =
        settledGiftNumber.value

    // Refresh the clock state every half second
    while (true) {
        // Cancellation of the caller's coroutine is thrown here and ends the loop.
        delay(500)
        currentTimeMillis.value = System.currentTimeMillis()
    }
}
