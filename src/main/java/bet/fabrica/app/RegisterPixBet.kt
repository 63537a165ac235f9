/*
 * Starts Pix bet registration from a coroutine. The caller's Compose state holders go in,
 * including pixPayment, a MutableState<BetTicketResponse?> that handleRegisterBet may set. Inputs
 * arrive as read-only State values. The function only suspends on the shared routine and adds no
 * logic of its own.
 */
package bet.fabrica.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import bet.fabrica.app.state.BetBuilderBlock
import bet.fabrica.app.state.FeaturedTicketContext
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.PinBetReference
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards every argument unchanged to handleRegisterBet. The only difference from
 * registerCashBet is the trailing true, so keep the two wrappers in step when parameters
 * change.
 */
suspend fun registerPixBet(
    onRequest: MutableState<Boolean>,
    hunchErrors: MutableState<List<BetHunchErrorItem>>,
    hunches: State<List<HunchModel>>,
    builderHunches: State<List<BetBuilderBlock>>,
    showErrorDialog: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    clientName: MutableState<String>,
    pinBetReference: State<PinBetReference?>,
    userToken: State<String>,
    authViewModel: AuthViewModel,
    context: Context,
    betAmount: State<String>,
    document: MutableState<String>,
    featuredTicket: State<FeaturedTicketContext?>,
    pixPayment: MutableState<BetTicketResponse?>,
    coroutineScope: CoroutineScope,
    snackbarMessage: MutableState<String>,
    snackbarVisible: MutableState<Boolean>,
    navController: NavController?
) {
    // Order is positional and type-checked only loosely. onRequest, showErrorDialog and
    // snackbarVisible are all MutableState<Boolean>, so reordering them would compile silently.
    // The same holds for the four MutableState<String> arguments.
    handleRegisterBet(
        onRequest,
        hunchErrors,
        hunches,
        builderHunches,
        showErrorDialog,
        errorMessage,
        clientName,
        pinBetReference,
        userToken,
        authViewModel,
        context,
        betAmount,
        document,
        featuredTicket,
        pixPayment,
        coroutineScope,
        snackbarMessage,
        snackbarVisible,
        navController,
        true,
    )
}
