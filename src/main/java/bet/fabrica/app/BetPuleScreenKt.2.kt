package bet.fabrica.app

import android.content.Context
import android.media.MediaPlayer
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.state.BetBuilderBlock
import bet.fabrica.app.state.FeaturedTicketContext
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.PinBetReference
import bet.fabrica.app.state.paysWithCash
import bet.fabrica.app.state.paysWithPix
import bet.fabrica.app.state.requestsDocumentOnPix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs once a payment is confirmed: plays the sound, drops the pending PIX ticket, then finishes
 * the bet with the confirmed response.
 */
private fun handlePaymentConfirmed(
    model:                  AuthViewModel,
    context:                Context,
    scope:                  CoroutineScope,
    controller:             NavController,
    onRequest:              MutableState<Boolean>,
    pixPayment:             MutableState<BetTicketResponse?>,
    response:               BetTicketResponse
) {
    // MediaPlayer.create returns null when the player can't be built; the safe call then skips the
    // sound without failing the confirmation.
    MediaPlayer.create(context, R.raw.payment)?.start()
    // The pending PIX ticket is cleared before finishBet is launched, so it is already null while
    // the bet is being finished.
    pixPayment.value = null
    // finishBet runs in the given scope, so this function returns before the bet is finished.
    scope.launch { finishBet(model, onRequest, controller, response) }
}

internal fun startPixRegister(
    isRegisteringMode:   MutableState<Boolean>,
    betSettings:         State<BetAppSettings>,
    showDocumentDialog:  MutableState<Boolean>,
    scope:               CoroutineScope,
    onRequest:           MutableState<Boolean>,
    hunchErrors:         MutableState<List<BetHunchErrorItem>>,
    hunches:             State<List<HunchModel>>,
    builderHunches:      State<List<BetBuilderBlock>>,
    hasErrors:           MutableState<Boolean>,
    errorMessage:        MutableState<String>,
    clientName:          MutableState<String>,
    pinBetReference:     State<PinBetReference>,
    userToken:           State<String>,
    model:               AuthViewModel,
    context:             Context,
    betAmount:           State<String>,
    document:            MutableState<String>,
    featuredTicket:      State<FeaturedTicketContext>,
    pixPayment:          MutableState<BetTicketResponse?>,
    snackbarMessage:     MutableState<String>,
    snackbarVisible:     MutableState<Boolean>,
    controller:          NavController,
) {
    // The payment-choice mode is cleared first, so it closes even when the document dialog is
    // shown instead of registering.
    isRegisteringMode.value = false
    // The document has to be asked for before a PIX bet can be registered
    if (requestsDocumentOnPix(betSettings.value)) {
        showDocumentDialog.value = true
        // Nothing is registered on this path; the only effect is the dialog being shown.
        return
    }
    scope.launch {
        handleRegisterBet(
            onRequest       = onRequest,
            hunchErrors     = hunchErrors,
            hunches         = hunches,
            builderHunches  = builderHunches,
            hasErrors       = hasErrors,
            errorMessage    = errorMessage,
            clientName      = clientName,
            pinBetReference = pinBetReference,
            userToken       = userToken,
            model           = model,
            context         = context,
            betAmount       = betAmount,
            document        = document,
            featuredTicket  = featuredTicket,
            pixPayment      = pixPayment,
            scope           = scope,
            snackbarMessage = snackbarMessage,
            snackbarVisible = snackbarVisible,
            controller      = controller,
            isPix           = true,
        )
    }
}

private fun requestRegister(
    onRequest:           MutableState<Boolean>,
    hunchErrors:         MutableState<List<BetHunchErrorItem>>,
    hunches:             State<List<HunchModel>>,
    builderHunches:      State<List<BetBuilderBlock>>,
    hasErrors:           MutableState<Boolean>,
    errorMessage:        MutableState<String>,
    clientName:          MutableState<String>,
    pinBetReference:     State<PinBetReference>,
    userToken:           State<String>,
    model:               AuthViewModel,
    context:             Context,
    betAmount:           State<String>,
    document:            MutableState<String>,
    featuredTicket:      State<FeaturedTicketContext>,
    pixPayment:          MutableState<BetTicketResponse?>,
    snackbarMessage:     MutableState<String>,
    snackbarVisible:     MutableState<Boolean>,
    controller:          NavController,
    showDocumentDialog:  MutableState<Boolean>,
    scope:               CoroutineScope,
    betSettings:         State<BetAppSettings>,
    isRegisteringMode:   MutableState<Boolean>,
) {
    // Only one operation may run at a time: while onRequest is true, the user gets a toast and
    // nothing is registered or opened.
    if (onRequest.value) {
        Toast.makeText(context, "Já existe uma operação em andamento", Toast.LENGTH_SHORT).show()
        return
    }
    // Both flags come from the same settings value; their four combinations pick the branch below.
    val hasCashBet = paysWithCash(betSettings.value)
    val hasPixBet  = paysWithPix(betSettings.value)
    when {
        // Both payment methods enabled: let the user pick one
        hasCashBet && hasPixBet -> isRegisteringMode.value = true
        // Cash-only registers at once with isPix false; no document is asked for and no choice is
        // offered.
        hasCashBet -> scope.launch {
            handleRegisterBet(
                onRequest       = onRequest,
                hunchErrors     = hunchErrors,
                hunches         = hunches,
                builderHunches  = builderHunches,
                hasErrors       = hasErrors,
                errorMessage    = errorMessage,
                clientName      = clientName,
                pinBetReference = pinBetReference,
                userToken       = userToken,
                model           = model,
                context         = context,
                betAmount       = betAmount,
                document        = document,
                featuredTicket  = featuredTicket,
                pixPayment      = pixPayment,
                scope           = scope,
                snackbarMessage = snackbarMessage,
                snackbarVisible = snackbarVisible,
                controller      = controller,
                isPix           = false,
            )
        }
        // PIX-only goes through startPixRegister rather than straight to handleRegisterBet, so the
        // document check still applies.
        hasPixBet -> startPixRegister(
            isRegisteringMode = isRegisteringMode,
            betSettings       = betSettings,
            showDocumentDialog = showDocumentDialog,
            scope             = scope,
            onRequest         = onRequest,
            hunchErrors       = hunchErrors,
            hunches           = hunches,
            builderHunches    = builderHunches,
            hasErrors         = hasErrors,
            errorMessage      = errorMessage,
            clientName        = clientName,
            pinBetReference   = pinBetReference,
            userToken         = userToken,
            model             = model,
            context           = context,
            betAmount         = betAmount,
            document          = document,
            featuredTicket    = featuredTicket,
            pixPayment        = pixPayment,
            snackbarMessage   = snackbarMessage,
            snackbarVisible   = snackbarVisible,
            controller        = controller,
        )
        else -> {
            // With no payment method enabled, the same message goes to both the error state and
            // the snackbar, and no request starts.
            hasErrors.value    = true
            errorMessage.value = "Nenhuma forma de pagamento está habilitada para o ponto"
            showSnackbar(scope, snackbarMessage, snackbarVisible,
                text = "Nenhuma forma de pagamento está habilitada para o ponto")
        }
    }
}

/**
 * True when any error item has this id; an empty list always gives false.
 */
private fun hasError(hunchErrors: MutableState<List<BetHunchErrorItem>>, id: String) =
    hunchErrors.value.any { it.id == id }
