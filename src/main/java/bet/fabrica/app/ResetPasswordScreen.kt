/*
 * Shows a form with current, new and confirmation password fields and sends them to the
 * change-password endpoint when the button is pressed. The composable keeps the field text and
 * dialog flags in remembered state and passes those state holders to handleChangePassword, which
 * writes results back into them from a coroutine. A raised success flag shows a dialog whose
 * button clears the stored token and opens the login route. A server error body fills the message
 * and raises the error dialog, while exceptions only produce a toast and a log entry.
 */
package bet.fabrica.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ResetPasswordScreen(
    navController: NavController?= null,
    modifier: Modifier = Modifier,
){
    val authViewModel = LocalAuth.current
    val context = LocalContext.current

    // The token is observed as State, so handleChangePassword reads token.value when the request
    // is built rather than the value seen at composition.
    var token = authViewModel.user_token.collectAsState()
    var loadToken = authViewModel.isTokenLoaded.collectAsState()
    // Each field lives in a remembered MutableState so its text survives recomposition. The
    // holders themselves are handed to handleChangePassword so it can read the latest text and
    // flip the dialog flags.
    var currentPass = remember { mutableStateOf("") }
    var newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    var successDialog = remember{ mutableStateOf(false) }

    var showErrorDialog = remember{ mutableStateOf(false) }
    var errorMessage = remember{ mutableStateOf("") }

    // Tapping outside does nothing because onDismissRequest is empty, so only the Ok button, which
    // toggles the flag from true to false, closes this dialog.
    if(showErrorDialog.value){
        AlertDialog(
            confirmButton = {
                TextButton(
                    onClick = { showErrorDialog.value = !showErrorDialog.value }
                ) {
                    Text(text = "Ok")

                }
            },
            title = { Text(text = "Erro") },
            text = { Text(text = errorMessage.value)},
            onDismissRequest = { }
        )
    }

    if(successDialog.value){
        // The button hides the dialog, clears the token and then navigates. If a login entry is on
        // the back stack, popUpTo with inclusive removes it and everything above it before the new
        // login is pushed. With a null navController the navigation call is skipped.
        AlertDialog(
            confirmButton = {
                TextButton(
                    onClick = {
                        successDialog.value = !successDialog.value
                        authViewModel.clearToken()
                        // Navega para Login
                        navController?.navigate("login") {
                            popUpTo("login") { inclusive = true }
                        }
                    }
                ) {
                    Text(text = "Logar novamente")

                }
            },
            title = { Text(text = "Sucesso") },
            text = { Text(text = "Senha alterada com sucesso!")},
            onDismissRequest = { }
        )
    }


    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ){
        // Both padding calls apply, giving 15dp + 20dp = 35dp at the top and 15dp on the other
        // sides.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 15.dp, vertical = 15.dp)
                .padding(top  = 20.dp)
        ){
            OutlinedTextField(
                value = currentPass.value,
                onValueChange = {currentPass.value = it},
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "Senha atual")},
                singleLine = true
            )
            Spacer(modifier = Modifier.size(10.dp))
            OutlinedTextField(
                value = newPassword.value,
                onValueChange = {newPassword.value = it},
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "Nova senha")},
                singleLine = true
            )
            Spacer(modifier = Modifier.size(10.dp))
            OutlinedTextField(
                value = confirmPassword.value,
                onValueChange = {confirmPassword.value = it},
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "Confirme a nova senha")},
                singleLine = true
            )
            Spacer(modifier = Modifier.size(15.dp))

            // Every tap starts its own request, and nothing here disables the button while one is
            // in flight.
            Button(
                onClick = {
                    handleChangePassword(token, authViewModel, currentPass, confirmPassword, newPassword,errorMessage, showErrorDialog, successDialog, context)
                },
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(0.dp)
            ){
                Text("Redefinir senha")
            }
        }
    }
}

private fun handleChangePassword(
    token: State<String>,
    authViewModel: AuthViewModel,
    currentPass: MutableState<String>,
    confirmPassword: MutableState<String>,
    newPassword: MutableState<String>,
    errorMessage: MutableState<String>,
    showErrorDialog: MutableState<Boolean>,
    successDialog: MutableState<Boolean>,
    context: Context
) {
    // The coroutine runs in a new IO scope that is not tied to this screen, so leaving the screen
    // does not cancel the request.
    CoroutineScope(Dispatchers.IO).launch {
        try {

            // All three passwords are sent as typed. No comparison or emptiness check happens
            // before the call.
            val response = RetrofitClient.apiService.changePassword(
                token = token.value,
                operator = authViewModel.operator.value,
                request = ChangePassRequest(
                    new_pass = newPassword.value,
                    current_pass = currentPass.value,
                    confirm_pass = confirmPassword.value
                )
            )

            // For a successful status, the success dialog appears only when a body was parsed. A
            // null body leaves both dialogs hidden.
            if (response.isSuccessful) {
                val data = response.body()

                if (data !== null)
                    successDialog.value = true

            } else {
                // The error body is parsed as DefaultError, and "Erro desconhecido" is used when
                // its error field is null. A missing body shows nothing, and malformed JSON throws
                // into the catch below.
                val errorBody = response.errorBody()?.string()
                if (errorBody != null) {
                    val data = Gson().fromJson(errorBody, DefaultError::class.java)

                    errorMessage.value = data.error ?: "Erro desconhecido"
                    showErrorDialog.value = true
                }
            }
        } catch(e: Exception) {
            // Toast must be shown on the main thread, so the call switches from IO to Main before
            // showing it. The exception message is logged afterwards.
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Ocorreu um erro ao registrar aposta", Toast.LENGTH_LONG).show()
            }
            Log.e("API_EXCEPTION", "ERROR INESPERADO ${e.message}")
        }
    }
}
