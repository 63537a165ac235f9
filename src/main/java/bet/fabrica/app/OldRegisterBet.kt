/*
 * Registers a JB bet and reports the outcome by writing Compose state instead of returning a
 * result. On success it stores the new ticket id in AuthViewModel, resets the JB selection and
 * pule, then navigates to the ticket screen on the main dispatcher. On an HTTP error it parses the
 * JSON error body and exposes the message and any pule errors through the dialog states. On an
 * exception it shows a toast instead. Every path, including the exception one, closes the register
 * dialog and clears onRequest.
 */
package bet.fabrica.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

suspend fun oldRegisterBet(
    userToken: State<String>,
    authViewModel: AuthViewModel,
    request: JbBetRequest,
    dialogRegisterBet: MutableState<Boolean>,
    onRequest: MutableState<Boolean>,
    dialogErrorMessage: MutableState<String>,
    dialogHasError: MutableState<Boolean>,
    navController: NavController,
    errors: MutableState<List<LotoPuleErrorItem>>,
    context: Context
) {
    try {
        // Token and operator are read from their holders when the call is made, so the values
        // current at that moment are sent.
        val getResponse: Response<JbBetResponse> = RetrofitClient.apiService.jbRegisterBet(
            token = userToken.value,
            operator = authViewModel.operator.value,
            request = request
        )

        if (getResponse.isSuccessful) {
            dialogRegisterBet.value = false

            // A successful response with no body returns here: the dialog closes, onRequest is
            // cleared and no navigation happens.
            val registerBetResult = getResponse.body() ?: run { onRequest.value = false; return }

            authViewModel.setJbTicketId(registerBetResult.ticket_id)
            // Selection and pule are cleared only after a successful registration with a body; the
            // failure paths leave them untouched.
            authViewModel.resetJbSelection()
            authViewModel.clearJbPule()

            onRequest.value = false

            // NavController is driven from Dispatchers.Main because this suspend function may be
            // running on another dispatcher.
            withContext(Dispatchers.Main) { navigateToTicket(navController)}
        } else {
            val errorBody = getResponse.errorBody()
            val errorJson = errorBody?.string()

            dialogRegisterBet.value = false
            onRequest.value = false

            // With no error body, dialogHasError stays unchanged, so the dialog just closes
            // without a message.
            if (errorJson != null) {
                val errorResponse = Gson().fromJson(errorJson, RegisterLotoBetError::class.java)

                if(!errorResponse.has_pule_error){
                    dialogErrorMessage.value = errorResponse.error ?: "Erro desconhecido"
                    dialogHasError.value = true
                } else {
                    dialogErrorMessage.value = errorResponse.error ?: "Erro desconhecido"
                    // errors is replaced only when the list is non-null; otherwise it keeps
                    // whatever it held before.
                    errorResponse.pule_errors?.let { errors.value = it }
                    dialogHasError.value = true
                }
            }
        }
    } catch (e: Exception) {
        dialogRegisterBet.value = false
        onRequest.value = false
        withContext(Dispatchers.Main) { showErrorToast(context) }

        Log.e("API_EXCEPTION", "ERROR INESPERADO ${e.message}")
    }
}

// Opens the JB ticket of the bet just registered; its id is already stored in the model.
private fun navigateToTicket(navController: NavController) {
    navController.navigate("jb-ticket") {
        // If a jb-ticket entry is already on the back stack, entries above it are popped before
        // the new one is pushed; inclusive = false keeps that older entry.
        popUpTo("jb-ticket") {
            inclusive = false
        }
    }
}

private fun showErrorToast(context: Context) {
    Toast.makeText(context, "Ocorreu um erro ao registrar aposta", Toast.LENGTH_LONG).show()
}
