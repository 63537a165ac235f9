/*
 * Builds the body of an add-client dialog: a single-line name field that filters what is typed,
 * and a submit button. It comes in two forms, a top-level composable and a class whose ColumnScope
 * extension draws the same layout from state held in its constructor. Pressing the button launches
 * a coroutine that raises the shared onRequest flag, passes the token, operator and name to
 * createClient, toasts the returned text, calls handleGetClients with the same flag and list,
 * clears the name and, after a pause, clears the dialog flag. The button is enabled only while
 * onRequest is false, so a raised flag blocks repeat taps.
 */
package bet.fabrica.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bet.fabrica.app.state.ClientItem
import bet.fabrica.app.ui.theme.gray200
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.ColumnScope
import bet.fabrica.app.state.ThemeColors

/**
 * All state comes from the caller, so the name, request flag, dialog flag and client list are
 * shared with the screen that hosts this form, and writes here recompose that screen.
 */
@Composable
fun AddClientForm(
    clientName: MutableState<String>,
    onRequest: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    userToken: State<String>,
    authViewModel: AuthViewModel,
    context: Context,
    dialogAddClient: MutableState<Boolean>,
    clients: MutableState<List<ClientItem>>
) {
    // SpaceBetween keeps the text field at the top and the button at the bottom of the full-size
    // column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Digitar o nome do cliente
        OutlinedTextField(
            value = clientName.value,
            onValueChange = { newAttr ->
                val validAttr = newAttr.filter { char ->
                    char.isLetterOrDigit() || char.isWhitespace() || ".,-_".contains(char)
                }
                // Atualiza o estado com o valor filtrado
                clientName.value = validAttr
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 18.sp),
            label = { Text("Nome do cliente") },
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
            singleLine = true,
            maxLines = 1,
        )

        // Botão para confirmar envio dos dados do novo cliente
        Button(
            onClick = {
                coroutineScope.launch {
                    // Raised before the network call so that the next recomposition disables the
                    // button while the request runs.
                    onRequest.value = true
                    // The name is read at this point, and whatever string createClient returns is
                    // shown unchanged in the toast below.
                    val message: String = createClient(
                        userToken.value,
                        authViewModel.operator.value,
                        clientName.value
                    )
                    Toast.makeText(
                        context,
                        message,
                        Toast.LENGTH_LONG
                    ).show()

                    // sincroniza seus clientes
                    handleGetClients(onRequest, clients, userToken, authViewModel)

                    // Cleared only after createClient has read the name; clearing it earlier would
                    // send an empty name.
                    clientName.value = ""

                    // After 750 ms the dialog flag is set to false, so the form stays up briefly
                    // after the toast appears.
                    delay(750)
                    dialogAddClient.value = false
                }
            },
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            enabled = !onRequest.value,
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = gray200
            ),
            border = BorderStroke(1.dp, Color.White)
        ) {
            Text("Adicionar cliente")
        }
    }
}

/**
 * Takes the same state as the AddClientForm function through private constructor fields and adds a
 * theme for the button colours; here clients is a list of String rather than ClientItem.
 */
class AddClientForm(
    private val addClientName: MutableState<String>,
    private val theme: State<ThemeColors>,
    private val onRequest: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val userToken: State<String>,
    private val authViewModel: AuthViewModel,
    private val dialogAddClient: MutableState<Boolean>,
    private val clients: MutableState<List<String>>
) {

    /**
     * As a ColumnScope extension it can only be called inside a Column's content lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp, vertical = 15.dp),
            Arrangement.SpaceBetween,
            Alignment.CenterHorizontally
        ) {
            // The value and the modifier are passed by position. Because of the filter, pasting
            // "a/b" stores "ab".
            OutlinedTextField(
                addClientName.value,
                onValueChange = { text ->
                    // Keep only letters, digits, whitespace and the characters . , - _
                    addClientName.value = text.filter {
                        it.isLetterOrDigit() || it.isWhitespace() || it in ".,-_"
                    }
                },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(fontSize = 18.sp),
                label = { Text("Name") },
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                singleLine = true,
                maxLines = 1
            )
            Button(
                onClick = {
                    coroutineScope.launch {
                        // The length is checked after filtering, so "ab" only shows a toast, while
                        // "  a" passes because whitespace counts. The return@launch leaves the
                        // coroutine before onRequest is raised, so the button stays enabled.
                        if (addClientName.value.length < 3) {
                            Toast.makeText(
                                context,
                                "Nome deve ter no mínimo 3 caracteres",
                                Toast.LENGTH_LONG
                            ).show()

                            return@launch
                        }

                        // Raised only after validation passes, which disables the button through
                        // the positional enabled argument below.
                        onRequest.value = true

                        // The reply from createClient is shown as the toast text.
                        val value = createClient(
                            userToken.value,
                            authViewModel.operator.value,
                            addClientName.value
                        )

                        Toast.makeText(context, value, Toast.LENGTH_LONG).show()

                        // Called only after createClient has returned and the toast has been
                        // shown, with the same request flag and list states the caller holds.
                        handleGetClients(onRequest, clients, userToken, authViewModel)

                        addClientName.value = ""

                        // Waits 750 ms after the refresh call before the dialog flag is cleared.
                        Thread.sleep(750)

                        dialogAddClient.value = false
                    }
                },
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                !onRequest.value,
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.value.secondary,
                    contentColor = theme.value.secondaryText
                ),
                border = BorderStroke(1.dp, Color.White),
                content = { Text("Add") }
            )
        }
    }

}
