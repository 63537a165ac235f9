/*
 * Shows a Compose screen that lists the signed-in operator's clients from a remote API, adds a
 * client by name and deletes one after confirmation. Three suspend wrappers run the Retrofit calls
 * on the IO dispatcher and turn every failure into an empty list or a fixed message, so none of
 * them throws to the UI. The composable keeps its state in remembered MutableStates: the list, two
 * dialog flags, the selected client, onRequest (disables action buttons during a call) and loaded
 * (swaps the loader for the list). After each add or delete, handleGetClients refetches the whole
 * list instead of editing it locally.
 */
package bet.fabrica.app

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import bet.fabrica.app.state.ClientCreate
import bet.fabrica.app.state.ClientItem
import bet.fabrica.app.ui.theme.gray700
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The result is the response body, or an empty list when the body is null, the status is not
 * successful or any exception is thrown, so callers cannot tell an empty account from a failed
 * call.
 */
suspend fun getClients(token: String, operator: String): List<ClientItem> {
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getClientItems(token, operator)
            if (response.isSuccessful) {
                return@withContext response.body() ?: emptyList()
            } else {
                // The error body goes only to standard output; reading it with string() consumes
                // it.
                println("Erro na resposta: ${response.errorBody()?.string()}")
                return@withContext emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A null exception message is logged as the text "null" because toString is called on
            // it.
            Log.d(
                "ModalityPage-GetMod", e.message.toString()
            )
            return@withContext emptyList()
        }
    }
}

/**
 * Returns the server's message on success and a fixed Portuguese text otherwise. The trailing
 * toString turns the nullable result into a String, so a successful response with no body or no
 * message yields the text "null".
 */
suspend fun deleteClient(token: String, operator: String, clientId: String): String {
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.deleteClient(token, operator, clientId)
            if (response.isSuccessful) {
                return@withContext response.body()?.message
            } else {
                println("Erro na resposta: ${response.errorBody()?.string()}")
                return@withContext "Ocorreu um erro ao deletar o cliente"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(
                "ModalityPage-GetMod", e.message.toString()
            )
            return@withContext "Ocorreu um erro ao deletar o cliente"
        }
    }.toString()
}

/**
 * Sends the name wrapped in ClientCreate and follows the same result rules as deleteClient,
 * including "null" for a successful response without a message.
 */
suspend fun createClient(token: String, operator: String, clientName: String): String {
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.addClient(token, operator, ClientCreate(clientName))
            if (response.isSuccessful) {
                return@withContext response.body()?.message
            } else {
                println("Erro na resposta: ${response.errorBody()?.string()}")
                return@withContext "Ocorreu um erro ao deletar o cliente"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(
                "ModalityPage-GetMod", e.message.toString()
            )
            return@withContext "Ocorreu um erro ao deletar o cliente"
        }
    }.toString()
}

/**
 * The list shows only after the first fetch finishes. Before that, AppLoader fills the screen.
 */
@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun BetManagerClientScreen(controller: NavController? = null, modifier: Modifier = Modifier) {
    val inspectionMode = LocalInspectionMode.current
    // The auth model supplies the token flow, the operator state and the title setter used below.
    val model = LocalAuth.current
    val context = LocalContext.current

    // Jobs launched from the button handlers are bound to this composition and are cancelled if
    // the screen leaves it.
    var coroutineScope = rememberCoroutineScope()

    // create a state to store the clients response
    val clients = remember { mutableStateOf<List<ClientItem>>(emptyList()) }

    // Collecting the token as state makes a new token recompose the screen and restart the
    // LaunchedEffect below.
    val userToken = model.user_token.collectAsState()

    val operator = remember {
        mutableStateOf("")
    }

    val dialogAddClient = remember {
        mutableStateOf(false)
    }

    // Cliente data
    val clientName = remember {
        mutableStateOf("")
    }


    // Set by a row's delete button before the dialog opens. handleDeleteClient relies on it being
    // non-null.
    val dialogDeleteClient = remember { mutableStateOf(false) }
    val selectedClient = remember { mutableStateOf<ClientItem?>(null) }

    // state for api request
    val onRequest = remember { mutableStateOf(false) }
    // Set once after the first fetch and never reset, so a later refetch keeps the list visible
    // instead of showing the loader.
    val loaded = remember { mutableStateOf(false) }

    // execute api request on screen load
    LaunchedEffect(userToken.value) {
        model.setTitle("GERENCIAR CLIENTES")
        handleGetClients(onRequest, clients, userToken, model)
        loaded.value = true
    }

    // The title embeds the ClientItem's own toString output, not just its name.
    if (dialogDeleteClient.value) {
        AlertDialog(
            title = {
                Text(
                    selectedClient.value?.let {
                        "DELETAR MODALIDADE $it?"

                    }.toString()
                )
            },
            onDismissRequest = {},
            confirmButton = { TextButton(
                onClick = {
                    coroutineScope.launch {
                        // The dialog closes only after the delete and the refetch both finish.
                        // Meanwhile onRequest keeps SIM disabled, which blocks double submission.
                        handleDeleteClient(onRequest, userToken, model, selectedClient, context, clients)
                        dialogDeleteClient.value = false
                    }
                },
                enabled = !onRequest.value
            ) { Text("SIM") } },
            dismissButton = {
                TextButton(
                    onClick = {
                        dialogDeleteClient.value = false
                    },
                    enabled = true
                ) { Text("NÃO") }
            },
        )
    }

    // Dismissing by tapping outside toggles the flag off. clientName is never cleared, so
    // reopening shows the last name typed.
    if (dialogAddClient.value) {
        Dialog(
            onDismissRequest = {
                dialogAddClient.value = !dialogAddClient.value
            }
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .padding(horizontal = 10.dp, vertical = 10.dp),
                RoundedCornerShape(6.dp),
                content = {
                    OutlinedTextField(
                        value = clientName.value,
                        onValueChange = { clientName.value = it },
                        label = { Text("Nome do cliente") },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp)
                    )
                    Button(
                        onClick = {
                            coroutineScope.launch {
                                // Cleared again only by handleGetClients at the end of this block,
                                // so SALVAR stays disabled through the create and the refetch.
                                onRequest.value = true
                                // Token and operator are read at click time, not captured when the
                                // dialog opened. A blank name is sent as is.
                                val result = createClient(userToken.value, model.operator.value, clientName.value)
                                // The Toast shows whatever text createClient returned, which may
                                // be the server message, the error text or "null".
                                Toast.makeText(context, result, Toast.LENGTH_LONG).show()
                                dialogAddClient.value = false
                                // Refetching replaces the list wholesale, so the new client
                                // appears only if the server returns it.
                                handleGetClients(onRequest, clients, userToken, model)
                            }
                        },
                        enabled = !onRequest.value,
                        modifier = Modifier.padding(horizontal = 10.dp)
                    ) { Text("SALVAR") }
                }
            )
        }
    }
    // loaded is never set back to false, so the loader shows only before the first fetch.
    if (loaded.value) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            // create a column for all content of the page
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(5.dp)
            ) {
                Spacer(Modifier.size(15.dp))



                // new client button
                Button(
                    onClick = {
                        dialogAddClient.value = true
                    },
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = gray700),
                    border = BorderStroke(1.dp, Color.White),
                    content = {
                        Text(
                            text = stringResource(R.string.new_bet),
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp,
                            letterSpacing = 0.5.sp
                        )
                    })

                // Items are added without keys, so Compose identifies rows by position. Each row's
                // lambda captures its own ClientItem for the delete button.
                LazyColumn {
                    clients.value.forEach {
                        item {
                            // one client per row, with a button that asks to delete it
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 5.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(it.name)
                                TextButton(
                                    onClick = {
                                        selectedClient.value = it
                                        dialogDeleteClient.value = true
                                    }
                                ) { Text("DELETAR") }
                            }
                        }
                    }
                }
            }
        }
    }else {
        // show the loader while loaded var is false
        AppLoader()
    }
}

/**
 * Brackets the fetch with onRequest true and false. Because getClients catches exceptions and
 * returns an empty list, a failure clears the displayed list instead of keeping the old one.
 */
suspend fun handleGetClients(
    onRequest: MutableState<Boolean>,
    clients: MutableState<List<ClientItem>>,
    userToken: State<String>,
    model: AuthViewModel
) {
    onRequest.value = true
    clients.value = getClients(userToken.value, model.operator.value)
    onRequest.value = false
}

/**
 * Requires selectedClient to be set, or the !! throws. onRequest is set here and cleared by the
 * trailing handleGetClients. selectedClient is left as is after the delete.
 */
private suspend fun handleDeleteClient(
    onRequest: MutableState<Boolean>,
    userToken: State<String>,
    model: AuthViewModel,
    selectedClient: MutableState<ClientItem?>,
    context: Context,
    clients: MutableState<List<ClientItem>>
) {
    onRequest.value = true
    val result = deleteClient(userToken.value, model.operator.value, selectedClient.value!!.id)
    // Shown on the main thread after the IO work returns, before the list refreshes.
    Toast.makeText(context, result, Toast.LENGTH_LONG).show()
    handleGetClients(onRequest, clients, userToken, model)
}
