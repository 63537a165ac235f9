/*
 * Shows a form for an activation code and, when the button is pressed, calls activeTerminal from a
 * coroutine tied to the composition. activeTerminal sends the code, the ANDROID_ID and
 * Build.MODEL, using the token and operator held by LocalAuth. The loading flag blocks repeated
 * presses while a request is running, and the message state drives an AlertDialog. When the reply
 * has a non-empty fbapp_id, the id is saved and the app navigates to home.
 */
package bet.fabrica.app

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Terminal activation: the code and the device id go to activeTerminal; an accepted code stores
 * the fbapp_id and the bootstrap starts again, a refused one shows the server's message.
 */
@Composable
fun ActiveAppScreen(controller: NavController? = null) {
    val context = LocalContext.current
    val model = LocalAuth.current
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }

    // The dialog is shown while message is non-null. Both dismissing it and pressing OK set
    // message to null, which closes it.
    message.value?.let {
        AlertDialog(
            onDismissRequest = { message.value = null },
            confirmButton = { TextButton(onClick = { message.value = null }, content = ActiveAppScreenLabels.okButton) },
            title = ActiveAppScreenLabels.attentionTitle,
            text = { Text(it) }
        )
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(horizontal = 25.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        ActiveAppScreenLabels.activationCodeLabel()
        Spacer(modifier = Modifier.size(15.dp))
        TextField(
            value = code.value,
            onValueChange = { code.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 22.sp),
            singleLine = true
        )
        Spacer(modifier = Modifier.size(25.dp))
        Button(
            onClick = {
                if (loading.value) return@Button
                if (code.value.isBlank()) {
                    // A code made only of spaces counts as blank, so no request is sent and
                    // loading stays false.
                    message.value = "Informe o código de ativação"
                    return@Button
                }
                loading.value = true
                scope.launch {
                    // The token, the operator and the trimmed code are read when the coroutine
                    // starts, so edits made during the request do not reach it.
                    val result = activeTerminal(context, model.user_token.value, model.operator.value, code.value.trim())
                    // loading is cleared before the result is checked, so the button works again
                    // whether the attempt succeeded or failed.
                    loading.value = false
                    // isNullOrEmpty covers both a null result, from a thrown exception, and the
                    // empty fbapp_id that activeTerminal builds for a refusal.
                    if (result?.fbapp_id.isNullOrEmpty()) {
                        // ifEmpty turns an empty server message into null, so the generic text is
                        // used. For example, a refusal with no error body gives "" and then "Não
                        // foi possível ativar o terminal".
                        message.value = result?.message?.ifEmpty { null } ?: "Não foi possível ativar o terminal"
                    } else {
                        // The !! is reached only with a non-empty fbapp_id, which means result is
                        // non-null.
                        model.saveFbAppId(result!!.fbapp_id)
                        // inclusive also removes activation from the back stack, so Back cannot
                        // return here. With a null controller the id is saved but nothing
                        // navigates.
                        controller?.navigate("home") { popUpTo("activation") { inclusive = true } }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(containerColor = green500),
            content = ActiveAppScreenLabels.activateButton
        )
    }
}

/** The server's reply, or, for a refusal, its error message; null on a network failure. */
suspend fun activeTerminal(context: Context, token: String, operator: String, code: String): ActiveTerminalResponse? {
    return withContext(Dispatchers.IO) {
        try {
            // A null ANDROID_ID is sent as an empty string.
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            val response = RetrofitClient.apiService.activeTerminal(token, operator, ActiveTerminalRequest(code, deviceId, Build.MODEL))
            // When there is no body, a reply is built with an empty fbapp_id. Its message comes
            // from the parsed error body, or is "" when there is no error body.
            response.body() ?: ActiveTerminalResponse(
                message = response.errorBody()?.string()?.let { Gson().fromJson(it, DefaultError::class.java).error } ?: "",
                fbapp_id = ""
            )
        } catch (e: Exception) {
            // Any exception, whether from the network call or from Gson parsing a malformed error
            // body, becomes null.
            null
        }
    }
}
