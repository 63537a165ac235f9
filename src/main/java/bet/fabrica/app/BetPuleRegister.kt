/*
 * Registers bet tickets with the API and sends a user's register request to cash or PIX payment.
 * requestRegister is the entry point. It refuses to start while onRequest is true, then branches
 * on the settings' payment flags: both enabled sets isRegisteringMode, cash alone launches
 * handleRegisterBet with usePix false, and PIX alone goes through startPixRegister, which may open
 * the document dialog instead. None of these functions keep state of their own; they read and
 * write the Compose state holders the caller passes in. handlePaymentConfirmed finishes a bet
 * after its PIX payment is confirmed, and registerTicket and getClientNames turn failures into
 * empty or error results rather than rethrowing.
 */
package bet.fabrica.app

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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

// Top-level functions that call the bet API on the IO dispatcher:
// fetching client names and registering a bet ticket.

    suspend fun getClientNames(
        token: String,
        operator: String,
    ): List<String> {
        // Every failure path returns an empty list, so an empty result can mean that there are no
        // clients, that the server returned an error, or that the call threw; callers cannot tell
        // these cases apart.
        return withContext(Dispatchers.IO) {
            try {
                val response =
                    RetrofitClient.apiService.getClientNames(
                        token = token,
                        operator = operator,
                    )

                if (response.isSuccessful) {
                    // A successful response with no body also produces an empty list.
                    response.body() ?: emptyList()
                } else {
                    System.out.println("Erro na resposta: " + response.errorBody()?.string())
                    emptyList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception message can be null, in which case toString() logs the text
                // "null".
                Log.d("ModalityPage-GetMod", e.message.toString())
                emptyList()
            }
        }
    }

    
suspend fun registerTicket(
    token: String,
    operator: String,
    version: String,
    payload: BetRequest
): BetRequestStructure {
    // The try wraps the whole withContext block, so network exceptions and Gson failures on a
    // malformed error body both end in the generic "Erro" result returned by the catch below.
    try {
        return withContext(Dispatchers.IO) {
            // The version is sent with a prefix, so version "1.4" goes out as "app-1.4".
            val response = RetrofitClient.apiService.registerBetTicket(
                token,
                operator,
                "app-$version",
                payload
            )

            if (response.isSuccessful) {
                val data = response.body()
                println("tudo certo, fez aposta")
                println(data)

                // If a successful response has no body, data!! throws a NullPointerException,
                // which the outer catch turns into the generic failure result.
                return@withContext BetRequestStructure(
                    status = true,
                    content = data!!,
                    error = "",
                    hunch_error = false,
                    hunch_errors = emptyList()
                )
            } else {
                // This result starts with the generic "Erro" message and is changed below only
                // when the server sent an error body. hunch_error stays false even when hunch
                // errors are copied in, so callers have to check hunch_errors itself.
                val errorMessage = BetRequestStructure(
                    status = false,
                    content = null,
                    error = "Erro",
                    hunch_error = false,
                    hunch_errors = emptyList(),
                )

                // string() reads the error body stream, so the body can be read only once; the
                // Gson parse below works on this copy.
                val errorBody = response.errorBody()?.string()
                if (errorBody != null) {
                    // Deserialize error body to access details
                    val errorResponse =
                    Gson().fromJson(errorBody, RegisterBetError::class.java)

                    // Both branches set the same message, using "Erro desconhecido" when the
                    // server gave none. The per-hunch list is copied only when has_hunch_error is
                    // true. For example, a body with has_hunch_error true and two hunch_errors
                    // gives status false and those two items; with the flag false, any listed
                    // items are dropped.
                    if(!errorResponse.has_hunch_error){
                        errorMessage.error = errorResponse.error ?: "Erro desconhecido"
                    }else{
                        errorMessage.error = errorResponse.error ?: "Erro desconhecido"
                        errorMessage.hunch_errors = errorResponse.hunch_errors ?: emptyList()
                    }
                }

                return@withContext errorMessage
            }
        }
    } catch (e: Exception) {
       e.printStackTrace()
        Log.d("ModalityPage-GetMod", e.message.toString())

        return BetRequestStructure(
                    status = false,
                    content = null,
                    error = "Erro",
                    hunch_error = false,
                    hunch_errors = emptyList(),
        )
    }
}

fun handlePaymentConfirmed(
    model:                  AuthViewModel,
    context:                Context,
    scope:                  CoroutineScope,
    controller:             NavController?,
    onRequest:              MutableState<Boolean>,
    pixPayment:             MutableState<BetTicketResponse?>,
    response:               BetTicketResponse
) {
    // MediaPlayer.create returns null when the sound cannot be prepared, and ?.run then skips
    // playback. The completion listener releases the player once the sound ends, so no player is
    // kept.
    MediaPlayer.create(context, R.raw.payment)?.run { setOnCompletionListener { it.release() }; start() }
    // The pending PIX ticket is cleared before finishBet runs in the caller's scope with the
    // confirmed response, so the state no longer holds an unpaid ticket while the bet is being
    // finished.
    pixPayment.value = null
    scope.launch { finishBet(model, onRequest, controller, response) }
}

internal fun startPixRegister(
    isRegisteringMode:   MutableState<Boolean>,
    betSettings:         State<BetAppSettings?>,
    showDocumentDialog:  MutableState<Boolean>,
    scope:               CoroutineScope,
    onRequest:           MutableState<Boolean>,
    hunchErrors:         MutableState<List<BetHunchErrorItem>>,
    hunches:             State<List<HunchModel>>,
    builderHunches:      State<List<BetBuilderBlock>>,
    hasErrors:           MutableState<Boolean>,
    errorMessage:        MutableState<String>,
    clientName:          MutableState<String>,
    pinBetReference:     State<PinBetReference?>,
    userToken:           State<String>,
    model:               AuthViewModel,
    context:             Context,
    betAmount:           State<String>,
    document:            MutableState<String>,
    featuredTicket:      State<FeaturedTicketContext?>,
    pixPayment:          MutableState<BetTicketResponse?>,
    snackbarMessage:     MutableState<String>,
    snackbarVisible:     MutableState<Boolean>,
    controller:          NavController?,
) {
    // The payment-choice mode is reset first, so it is closed on both paths: the document dialog
    // below and registration.
    isRegisteringMode.value = false
    // The document has to be asked for before a PIX bet can be registered
    if (betSettings.value.requestsDocumentOnPix()) {
        // Only the dialog is opened on this path; no registration is launched and onRequest is
        // left unchanged.
        showDocumentDialog.value = true
        return
    }
    scope.launch {
        // This is the same call that requestRegister makes for cash, except usePix is true; the
        // scope is passed through so handleRegisterBet can launch its own follow-up work.
        handleRegisterBet(
            loading         = onRequest,
            errorMessageHunches = hunchErrors,
            gameList        = hunches,
            gameListBuilder = builderHunches,
            hasError        = hasErrors,
            errorMessage    = errorMessage,
            clientName      = clientName,
            pinBet          = pinBetReference,
            token           = userToken,
            model           = model,
            context         = context,
            betAmount       = betAmount,
            document        = document,
            featuredContext = featuredTicket,
            pixPayment      = pixPayment,
            scope           = scope,
            snackbarMessage = snackbarMessage,
            snackbarVisible = snackbarVisible,
            navController   = controller,
            usePix          = true,
        )
    }
}

fun requestRegister(
    onRequest:           MutableState<Boolean>,
    hunchErrors:         MutableState<List<BetHunchErrorItem>>,
    hunches:             State<List<HunchModel>>,
    builderHunches:      State<List<BetBuilderBlock>>,
    hasErrors:           MutableState<Boolean>,
    errorMessage:        MutableState<String>,
    clientName:          MutableState<String>,
    pinBetReference:     State<PinBetReference?>,
    userToken:           State<String>,
    model:               AuthViewModel,
    context:             Context,
    betAmount:           State<String>,
    document:            MutableState<String>,
    featuredTicket:      State<FeaturedTicketContext?>,
    pixPayment:          MutableState<BetTicketResponse?>,
    snackbarMessage:     MutableState<String>,
    snackbarVisible:     MutableState<Boolean>,
    controller:          NavController?,
    showDocumentDialog:  MutableState<Boolean>,
    scope:               CoroutineScope,
    betSettings:         State<BetAppSettings?>,
    isRegisteringMode:   MutableState<Boolean>,
) {
    // This guard stops double submission. While a request is marked as running, any further tap
    // only shows a toast and changes no state.
    if (onRequest.value) {
        Toast.makeText(context, "Já existe uma operação em andamento", Toast.LENGTH_SHORT).show()
        return
    }
    // Both flags are read from nullable settings through extension helpers, so what happens with
    // null settings depends on those helpers; if both return false, the else branch reports the
    // error.
    val hasCashBet = betSettings.value.paysWithCash()
    val hasPixBet  = betSettings.value.paysWithPix()
    when {
        // Both payment methods enabled: let the user pick one
        hasCashBet && hasPixBet -> isRegisteringMode.value = true
        // With cash as the only method, registration starts at once without asking the user to
        // choose.
        hasCashBet -> scope.launch {
            handleRegisterBet(
                loading         = onRequest,
                errorMessageHunches = hunchErrors,
                gameList        = hunches,
                gameListBuilder = builderHunches,
                hasError        = hasErrors,
                errorMessage    = errorMessage,
                clientName      = clientName,
                pinBet          = pinBetReference,
                token           = userToken,
                model           = model,
                context         = context,
                betAmount       = betAmount,
                document        = document,
                featuredContext = featuredTicket,
                pixPayment      = pixPayment,
                scope           = scope,
                snackbarMessage = snackbarMessage,
                snackbarVisible = snackbarVisible,
                navController   = controller,
                usePix          = false,
            )
        }
        // With PIX as the only method, the request goes through the same path as picking PIX from
        // the chooser, including the document check.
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
            // No payment method is enabled, so the error is written to the error state and also
            // shown in the snackbar; nothing is launched.
            hasErrors.value    = true
            errorMessage.value = "Nenhuma forma de pagamento está habilitada para o ponto"
            showSnackbar(scope, snackbarMessage, snackbarVisible,
                message = "Nenhuma forma de pagamento está habilitada para o ponto")
        }
    }
}

/**
 * Returns true when any collected hunch error has the given id; for example, a list holding items
 * with ids "3" and "7" gives true for "7" and false for "5".
 */
private fun hasError(hunchErrors: MutableState<List<BetHunchErrorItem>>, id: String) =
    hunchErrors.value.any { it.id == id }
