/*
 * Marks a prematch market load as in progress: onRequest is true while loadMarkets runs for
 * eventId with the token, view model and three result states, then is reset to false.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun requestPrematchMarkets(
    onRequest: MutableState<Boolean>,
    userToken: State<String>,
    authViewModel: AuthViewModel,
    eventId: String,
    marketsError: MutableState<Boolean>,
    marketData: MutableState<ResponsePrematchMarket?>,
    displayData: MutableState<ResponsePrematchMarket?>,
) {
    onRequest.value = true
    loadMarkets(
        userToken,
        authViewModel,
        eventId,
        marketsError,
        marketData,
        displayData,
    )
    onRequest.value = false
}
