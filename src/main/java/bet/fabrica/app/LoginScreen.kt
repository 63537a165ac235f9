/*
 * Renders a Compose login form that collects an operator code, username and password, prefills
 * them from saved credentials, and sends them to a login endpoint. LoginScreen owns remembered
 * MutableState holders and passes them by reference to handleLogin. handleLogin reads the current
 * input, sets showLoading around the network call, and writes the result into the auth view model
 * and PrinterPreferences. A successful response with a body navigates to "home" and removes
 * "login" from the back stack. getAppVersion supplies the version label shown under the button.
 */
package bet.fabrica.app

import android.content.Context
import android.content.pm.PackageManager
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.pm.PackageInfoCompat
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * controller defaults to null so the screen can be composed without navigation; the safe call in
 * handleLogin then skips navigating after a successful login.
 */
@Composable
fun LoginScreen(
    controller: NavController? = null
) {
    val context = LocalContext.current
    // The AuthViewModel from LocalAuth is where handleLogin stores the user, token and operator
    // after a successful response.
    val model = LocalAuth.current

    // remember keeps one PrinterPreferences for this composition instead of building a new one on
    // every recomposition.
    val printerPreferences = remember { PrinterPreferences(context) }

    // Not remembered, so it is recomputed on each recomposition; getAppVersion returns a fallback
    // string instead of throwing.
    val appVersion = getAppVersion(context)

    // Each input is its own MutableState, so writes from the text fields, from the
    // saved-credential load and from handleLogin all recompose whatever reads them.
    val operatorCode = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisibility = remember { mutableStateOf(false) }
    // showLoading drives the dialog and disables the button, and handleLogin checks it to reject a
    // second submission while one is running.
    val showLoading = remember { mutableStateOf(false) }
    // After a successful login, handleLogin reads this flag to decide whether to save or clear the
    // stored credentials.
    val rememberPassword = remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once when the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        val savedCredentials = printerPreferences.loadCredentials()
        // A null result leaves every field empty and the box unchecked; a saved set also checks
        // the box, so the next successful login saves them again.
        if (savedCredentials != null) {
            operatorCode.value = savedCredentials.operator
            username.value = savedCredentials.username
            password.value = savedCredentials.password
            rememberPassword.value = true
        }
    }

    // The dismiss callback does nothing, so back presses and outside taps do not close the dialog;
    // it goes away only when showLoading becomes false.
    if (showLoading.value)
        Dialog(
            onDismissRequest = {},
            content = {}
        )

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 25.dp, vertical = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {

            // ImeAction.Next on this field and the username field moves focus to the following
            // field instead of submitting.
            TextField(
                value = operatorCode.value,
                onValueChange = {
                    operatorCode.value = it
                },
                modifier = Modifier
                    .fillMaxWidth(),
                textStyle = TextStyle(fontSize = 22.sp),
                label = { Text("Cód. Operador") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next
                ),
                singleLine = true
            )

            Spacer(modifier = Modifier.size(25.dp))

            TextField(
                value = username.value,
                onValueChange = {
                    username.value = it
                },
                modifier = Modifier
                    .fillMaxWidth(),
                textStyle = TextStyle(fontSize = 22.sp),
                label = { Text("Usuário") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next
                ),
                singleLine = true
            )

            Spacer(modifier = Modifier.size(25.dp))

            // The password field sets no imeAction, so the keyboard action does not start a login;
            // only the button calls handleLogin.
            TextField(
                value = password.value,
                onValueChange = {
                    password.value = it
                },
                modifier = Modifier
                    .fillMaxWidth(),
                textStyle = TextStyle(fontSize = 22.sp),
                label = { Text("Senha") },
                trailingIcon = {
                    IconButton(onClick = { passwordVisibility.value = !passwordVisibility.value }) {
                        // passwordVisibility drives both the icon and the visualTransformation
                        // below, so the text is masked only while the flag is false.
                        Icon(
                            imageVector = if (passwordVisibility.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = if (passwordVisibility.value) "Ocultar senha" else "Mostrar Senha"
                        )
                    }
                },
                visualTransformation = if (passwordVisibility.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true
            )

            Spacer(modifier = Modifier.size(6.dp))

            // Making the whole Row clickable lets a tap on the label toggle the same flag that the
            // Checkbox's own callback sets.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        rememberPassword.value = !rememberPassword.value
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = rememberPassword.value,
                    onCheckedChange = { rememberPassword.value = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = green500
                    )
                )
                Text(
                    text = "Lembrar minha senha",
                    color = Color.DarkGray,
                    fontSize = 15.sp
                )
            }

            Spacer(modifier = Modifier.size(19.dp))

            // The state holders are passed rather than their values, so handleLogin reads the
            // latest input and can change showLoading itself; enabled follows !showLoading, which
            // greys out the button during a request.
            Button(
                onClick = {
                    handleLogin(
                        operatorCode,
                        username,
                        password,
                        showLoading,
                        context,
                        model,
                        rememberPassword,
                        printerPreferences,
                        controller,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !showLoading.value,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = green500
                )
            ) {
                Text(
                    "Acessar",
                    style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
                )
            }

            Spacer(modifier = Modifier.size(25.dp))

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // For example, versionName "1.4" with versionCode 12 shows "Versão: 1.4 (12)".
                Text("Versão: $appVersion")
            }
        }
    }
}

/**
 * PackageInfoCompat.getLongVersionCode returns the version code as a Long on every API level. A
 * NameNotFoundException when looking up the app's own package produces the fixed fallback text
 * instead.
 */
private fun getAppVersion(context: Context): String {
    return try {
        // Flags 0 request no extra package data, since only versionName and the version code are
        // used.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        "${packageInfo.versionName} (${versionCode})"
    } catch (e: PackageManager.NameNotFoundException) {
        "versão não identificada"
    }
}

/**
 * Validates the three fields on the caller's thread, then runs the request in a new IO coroutine.
 * Every path that starts a request sets showLoading back to false, except any exception thrown by
 * model or preferences calls outside the try.
 */
private fun handleLogin(
    operatorCode: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    showLoading: MutableState<Boolean>,
    context: Context,
    model: AuthViewModel,
    rememberPassword: MutableState<Boolean>,
    printerPreferences: PrinterPreferences,
    controller: NavController?
) {
    // Only emptiness is checked, so whitespace-only input such as " " passes and is sent as is.
    if (operatorCode.value.isNotEmpty() &&
        username.value.isNotEmpty() &&
        password.value.isNotEmpty()
    ) {
        // The disabled button usually prevents this, but the guard also covers a call made while a
        // request is still marked as running.
        if (showLoading.value) {
            Toast.makeText(
                context,
                "Operação em andamento", Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Set before launching, so a repeated call during the request hits the guard above rather
        // than starting a second request.
        showLoading.value = true

        // The request runs on Dispatchers.IO. Toasts and navigation switch to Dispatchers.Main
        // through withContext because they touch UI.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val body = LoginRequest(
                    username = username.value,
                    password = password.value
                )
                // with makes the Retrofit Response the receiver, so isSuccessful and body() below
                // refer to it.
                with(
                    RetrofitClient.apiService.login(
                        operator = operatorCode.value,
                        body = body
                    )
                ) {
                    // A non-2xx response clears loading, shows a generic error and returns before
                    // anything is stored or navigated.
                    if (this.isSuccessful.not()) {
                        showLoading.value = false

                        withContext(Dispatchers.Main) {
                            Toast.makeText(
                                context,
                                "Erro ao fazer login", Toast.LENGTH_SHORT
                            ).show()
                        }
                        return@launch
                    }

                    // Loading is cleared before the body is read, so the null-body path below also
                    // ends with the button enabled.
                    showLoading.value = false

                    // Only a non-null body stores the user, token and operator; a null body
                    // returns without navigating and without touching saved credentials.
                    this.body()?.let {
                        model.login(it.user)
                        model.saveToken(it.token)
                        model.saveOperator(operatorCode.value)

                        if (rememberPassword.value) {
                            printerPreferences.saveCredentials(
                                operator = operatorCode.value,
                                username = username.value,
                                password = password.value
                            )
                        } else {
                            // With the box unchecked, credentials saved earlier are cleared, so
                            // they are no longer prefilled on the next visit.
                            printerPreferences.clearCredentials()
                        }
                    } ?: return@launch

                    withContext(Dispatchers.Main) {
                        // popUpTo("login") with inclusive = true removes the login entry, so going
                        // back from home does not return here; a null controller skips navigation.
                        controller?.navigate("home") {
                            popUpTo("login") { inclusive = true }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown inside the try, including a network failure from the login
                // call, clears loading and shows its message in a toast on the main thread.
                showLoading.value = false
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        context,
                        "Erro de conexão: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    } else {
        // If any of the three fields is empty, only this toast is shown and no state changes.
        Toast.makeText(
            context,
            "Por favor, preencha todos os campos!",
            Toast.LENGTH_SHORT
        ).show()
    }
}
