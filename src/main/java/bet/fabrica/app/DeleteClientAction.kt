/*
 * Deletes the selected client by passing the current token, operator and client id to
 * deleteClient, toasts the returned text, calls handleGetClients, then clears the delete-dialog
 * flag after 450 ms. It must be called from a coroutine while a client is selected.
 */
package bet.fabrica.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import bet.fabrica.app.state.ClientItem
import kotlinx.coroutines.delay

suspend fun deleteClientAction(
    userToken: State<String>,
    authViewModel: AuthViewModel,
    onRequest: MutableState<Boolean>,
    selectedClient: MutableState<ClientItem?>,
    context: Context,
    dialogDeleteClient: MutableState<Boolean>,
    clients: MutableState<List<ClientItem>>
) {
    onRequest.value = true
    // The !! throws a NullPointerException if no client is selected, before any request is made.
    val message: String = deleteClient(
        userToken.value,
        authViewModel.operator.value,
        selectedClient.value!!.id
    )
    Toast.makeText(
        context,
        message,
        Toast.LENGTH_LONG
    ).show()

    handleGetClients(onRequest, clients, userToken, authViewModel)

    delay(450)

    dialogDeleteClient.value = false
}
