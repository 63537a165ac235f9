/*
 * Shows the pending lottery ticket built in the shared auth view model: the total stake, an
 * editable client name, the selected lottery and each hunch with a delete button. Data comes from
 * the view model's flows through collectAsState, while local remember flags drive three dialogs,
 * for removing a hunch, confirming the bet and showing a server error. FINALIZAR opens the confirm
 * dialog, whose "Sim" calls registerBet. That posts the client name and hunches on an IO
 * coroutine, then either clears the hunches and opens the ticket screen, or fills the error dialog
 * and can store errors for single hunches. CANCELAR clears the hunches and returns home.
 */
package bet.fabrica.app

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.red400
import bet.fabrica.app.ui.theme.yellow100
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The controller is nullable and every navigate call goes through ?., so with no controller the
 * buttons still clear state and show toasts but the screen stays where it is.
 */
@Composable
fun LotoPuleScreen(controller: NavController? = null) {
    val context = LocalContext.current
    val authViewModel = LocalAuth.current
    val showAlertRemove = remember { mutableStateOf(false) }
    val dialogConfirmBet = remember { mutableStateOf(false) }
    val showErrorDialog = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val hunchToRemove = remember { mutableStateOf("") }
    val clientName = remember { mutableStateOf("Todos") }

    val lotoSelected = authViewModel.lotoSelected.collectAsState()
    val puleErrors = authViewModel.lotoPuleErrors.collectAsState()
    val puleHunches = authViewModel.lotoPuleHunches.collectAsState()
    val userToken = authViewModel.user_token.collectAsState()

    // Converts each hunch's bet_amount with toFloat and adds it to a Double sum, so amounts 2.5
    // and 10 give 12.5, and an empty list gives 0.0. Since it is a lambda, the sum is worked out
    // again each time the header calls it.
    val totalBetAmount = {
        var sum = 0.0
        puleHunches.value.map {
            sum += it.bet_amount.toFloat()
        }

        sum
    }

    rememberGraphicsLayer()

    fun registerBet() {
        // The request is built from the client name and hunch list as they stand when "Sim" is
        // tapped.
        val hunchPule = LotoBetRequest(
            client_name = clientName.value,
            hunches = puleHunches.value
        )

        // A new scope on Dispatchers.IO is not tied to the composition, so the request keeps
        // running even if the screen leaves composition.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Any exception here lands in the catch below and shows the toast.
                val response =
                    RetrofitClient.apiService.lotoRegisterBet(
                        token = userToken.value,
                        operator = authViewModel.operator.value,
                        request = hunchPule
                    )

                // A success with no body only closes the confirm dialog; the hunches are not
                // cleared and no navigation happens.
                if (response.isSuccessful) {
                    dialogConfirmBet.value = false
                    if (response.body() != null) {
                        authViewModel.dropHunches()
                        withContext(Dispatchers.Main) {
                            // The route is made from the returned ticket_id, so id 57 gives
                            // "loto-ticket/57". The call is switched to the main thread because
                            // navigation has to run there.
                            controller?.navigate("loto-ticket/${response.body()!!.ticket_id}")
                        }
                    }
                } else {
                    // On a non-success response the error body is read once as a string. If there
                    // is no body, the confirm dialog simply closes and no message is shown.
                    val body = response.errorBody()?.string()
                    dialogConfirmBet.value = false
                    body?.let {
                        val gson = Gson()
                        // The JSON is parsed into RegisterLotoBetError. Its has_pule_error flag
                        // decides whether errors for single hunches are recorded as well; both
                        // branches show the server's error text, or "Erro desconhecido" when it is
                        // null.
                        val errorBody = gson.fromJson(body, RegisterLotoBetError::class.java)
                        if (!errorBody.has_pule_error) {
                            errorMessage.value = errorBody.error ?: "Erro desconhecido"
                            showErrorDialog.value = true
                        } else {
                            errorMessage.value =
                                errorBody.error ?: "Erro desconhecido"
                            showErrorDialog.value = true
                            // When pule_errors is present it is handed to the view model, and each
                            // row in the list below asks hasPuleError with its id.
                            errorBody.pule_errors?.let {
                                authViewModel.setLotoPuleErrors(it)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Toast must be shown on the main thread, so this path switches back to it first.
                // The confirm dialog's flag is not reset here, so the dialog stays open after an
                // exception.
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        context,
                        "Ocorreu um erro ao registrar aposta",
                        Toast.LENGTH_LONG
                    ).show()
                }
                Log.e("API_EXCEPTION", "ERROR INESPERADO ${e.message}")
            }
        }
    }

    // This dialog has only a confirm button, so dismissing it closes it without removing anything.
    // hunchToRemove keeps the last id until the next delete tap replaces it.
    if (showAlertRemove.value) {
        AlertDialog(
            onDismissRequest = {
                showAlertRemove.value = !showAlertRemove.value
            },
            confirmButton = {
                TextButton(onClick = {
                    authViewModel.removeLotoPuleItem(hunchToRemove.value)
                    hunchToRemove.value = ""
                    showAlertRemove.value = !showAlertRemove.value
                }) { Text("Sim") }
            },
            text = { Text("Deseja remover este palpite?") }
        )
    }

    // onDismissRequest is empty, so back presses and outside taps do not close this dialog. Only
    // "Não" or the response handling in registerBet clears the flag.
    if (dialogConfirmBet.value) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = { registerBet() }) { Text("Sim") }
            },
            dismissButton = {
                TextButton(onClick = {
                    dialogConfirmBet.value = !dialogConfirmBet.value
                }) { Text("Não") }
            },
            title = { Text("Deseja finalizar a aposta?") }
        )
    }

    // This dialog cannot be dismissed either; only OK clears the flag. registerBet sets
    // errorMessage before it raises the flag, so the text is already in place when the dialog
    // appears.
    if (showErrorDialog.value) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = {
                    showErrorDialog.value = !showErrorDialog.value
                }) { Text("OK") }
            },
            title = { Text("Erro ao finalizar aposta") },
            text = {
                Text(errorMessage.value)
            }
        )
    }

    // The Box lets the action bar aligned to BottomCenter sit on top of the scrolling column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(yellow100)
    ) {
        // The two padding calls add up, so the content starts 15 + 20 = 35dp from the top and 15dp
        // from the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 25.dp, vertical = 15.dp)
                .padding(top = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Valor da aposta",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "R$ ${formatCurrency(totalBetAmount())}",
                    color = green500,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            Spacer(Modifier.size(15.dp))
            
            TextField(
                value = clientName.value,
                onValueChange = { value ->
                    clientName.value = value
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nome do cliente") },
                singleLine = true
            )
            
            Spacer(Modifier.size(15.dp))

            HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
            Spacer(Modifier.size(4.dp))

            // The lottery name is shown only when one is selected; with null, the two dividers sit
            // with only their spacers between them.
            lotoSelected.value?.let {
                Text(
                    text = it.name,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall
                )
            }

            Spacer(Modifier.size(4.dp))

            HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)

            if (puleHunches.value.isEmpty()) {
                Text(text = "Nenhum palpite", fontSize = 18.sp)
            }

            // A divider is drawn before every row except the first, so it appears only between
            // rows; the first row sits just under the divider above the list.
            puleHunches.value.forEachIndexed { index, item ->
                if (index != 0) {
                    HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
                }
                Row(
                    // Hunches rejected by the server are highlighted in red
                    modifier = Modifier
                        .then(if (!authViewModel.hasPuleError(item.id)) Modifier else Modifier.alpha(
                            0.85f
                        ).background(red400)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text column all the row width left over after the 38dp
                    // delete button.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 5.dp, top = 8.dp, bottom = 8.dp)
                    ) {
                        Text(
                            text = "Concurso: ${item.contest}",
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Spacer(Modifier.size(4.dp))
                        Text(
                            text = "Extração: ${item.contest_date}",
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Spacer(Modifier.size(4.dp))
                        // The selections are joined with hyphens, so [5, 12, 33] is shown as
                        // "5-12-33".
                        Text(
                            text = item.selections.joinToString(separator = "-"),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Spacer(Modifier.size(4.dp))
                        Text(
                            text = "Aposta: ${formatCurrency(item.bet_amount.toFloat())}",
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                    // Tapping delete only records the id and opens the confirmation; the hunch is
                    // removed in the dialog's confirm handler.
                    IconButton(
                        onClick = {
                            hunchToRemove.value = item.id
                            showAlertRemove.value = true
                        },
                        modifier = Modifier
                            .size(38.dp)
                            .padding(end = 5.dp)
                    ) { Icon(Icons.Filled.Delete, contentDescription = null) }
                }
            }

            // The 120dp spacer at the end lets the last rows scroll clear of the 60dp action bar
            // that covers the bottom of the screen.
            Spacer(Modifier.size(120.dp))
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel clears the hunches at once with no confirmation, shows a toast and navigates
            // to "home".
            Row(
                modifier = Modifier
                    .background(Color.Red)
                    .height(60.dp)
                    .weight(1f)
                    .clickable {
                        authViewModel.dropHunches()
                        Toast
                            .makeText(context, "Aposta cancelada", Toast.LENGTH_SHORT)
                            .show()

                        controller?.navigate("home")
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(text = "CANCELAR", color = Color.White, fontSize = 18.sp)
            }

            Row(
                modifier = Modifier
                    .background(green500)
                    .height(60.dp)
                    .weight(1f)
                    .clickable {
                        // With an empty list, a toast is shown instead, so the confirm dialog that
                        // leads to registerBet only opens when at least one hunch is listed.
                        if (puleHunches.value.isEmpty()) {
                            Toast
                                .makeText(
                                    context,
                                    "Quantidade mínima de palpite é 01",
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                        } else {
                            dialogConfirmBet.value = true
                        }
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(text = "FINALIZAR", color = Color.White, fontSize = 18.sp)
            }
        }
    }
}
