/*
 * Shows an outlined button whose click passes every parameter it received, unchanged, to
 * startPixRegister; the composable itself reads and writes none of them. The MutableState
 * parameters let the callee change state that other composables watch, such as dialog flags,
 * errors, the payment result and the snackbar. The State parameters can only be read there. The
 * scope and NavController let it launch coroutines and move between screens without this button
 * knowing how.
 */
package bet.fabrica.app

import android.content.Context
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.state.BetBuilderBlock
import bet.fabrica.app.state.FeaturedTicketContext
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.PinBetReference
import kotlinx.coroutines.CoroutineScope

@Composable
fun BetPuleScreenButton(
    dialogRegisterBet: MutableState<Boolean>,
    betSettings: State<BetAppSettings>,
    dialogDocument: MutableState<Boolean>,
    scope: CoroutineScope,
    onRequest: MutableState<Boolean>,
    hunchErrors: MutableState<List<BetHunchErrorItem>>,
    hunches: State<List<HunchModel>>,
    builderHunches: State<List<BetBuilderBlock>>,
    showErrorDialog: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    clientName: MutableState<String>,
    pinBetReference: State<PinBetReference>,
    userToken: State<String>,
    model: AuthViewModel,
    context: Context,
    betAmount: State<String>,
    document: MutableState<String>,
    featuredTicket: State<FeaturedTicketContext>,
    pixPayment: MutableState<BetTicketResponse?>,
    snackbarMessage: MutableState<String>,
    snackbarVisible: MutableState<Boolean>,
    navHostController: NavController,
) {
    // The arguments are positional, so their order must match startPixRegister's parameter list.
    // Swapping two holders of the same type would still compile but would mix up dialogs or
    // messages.
    OutlinedButton(
        onClick = {
            startPixRegister(
                dialogRegisterBet,
                betSettings,
                dialogDocument,
                scope,
                onRequest,
                hunchErrors,
                hunches,
                builderHunches,
                showErrorDialog,
                errorMessage,
                clientName,
                pinBetReference,
                userToken,
                model,
                context,
                betAmount,
                document,
                featuredTicket,
                pixPayment,
                snackbarMessage,
                snackbarVisible,
                navHostController,
            )
        },
    ) {
        // The label is a hard-coded literal, not a string resource, so it is not localized.
        Text("Dados")
    }
}
