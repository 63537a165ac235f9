/*
 * Draws the pay-later bet button and starts bet registration from it. The constructor takes the
 * screen's state holders, and invoke, called during composition, reads jbSettings to decide
 * whether to draw anything. A click checks onRequest, sets it to true, then launches
 * handleRegisterBet on an IO coroutine, handing it those same holders. Nothing in this class sets
 * onRequest back to false.
 */
package bet.fabrica.app

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Renders the "bet now, pay later" button from the screen's shared state holders, so registration
 * reads and writes the same values the surrounding dialogs use.
 */
class JbPuleScreenPayLaterButton(
    private val jbSettings: State<JbSetting?>,
    private val onRequest: MutableState<Boolean>,
    private val context: Context,
    private val errors: MutableState<List<LotoPuleErrorItem>>,
    private val dialogRegisterBet: MutableState<Boolean>,
    private val userToken: State<String>,
    private val authViewModel: AuthViewModel,
    private val clientName: MutableState<String>,
    private val hunches: State<List<JbPuleItem>>,
    private val giftNumber: MutableState<String>,
    private val dialogShowQrcode: MutableState<Boolean>,
    private val betContentData: MutableState<JbBetResponse?>,
    private val dialogErrorMessage: MutableState<String>,
    private val dialogHasError: MutableState<Boolean>,
    private val navController: NavController?,
) {
    /**
     * As an operator, an instance is called like a composable, as button(). Reading
     * jbSettings.value here subscribes this composition to it, so the button appears once settings
     * arrive with pay_default set.
     */
    @Composable
    operator fun invoke() {
        // Nothing is drawn while the settings are null or while pay_default is false.
        jbSettings.value?.let {
            if (it.pay_default) {
                OutlinedButton(
                    onClick = {
                        // Only one registration request may run at a time
                        if (onRequest.value) {
                            // A second tap while a request runs only shows this toast, and no new
                            // coroutine starts.
                            Toast.makeText(
                                context,
                                "Já existe uma operação em andamento",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            // Returns from the click lambda alone, leaving onRequest as it was.
                            return@OutlinedButton
                        }
                        onRequest.value = true
                        CoroutineScope(Dispatchers.IO).launch {
                            // The flag is set before the launch, so a quick second tap on the main
                            // thread already sees it true. The new scope belongs to no lifecycle,
                            // so leaving the screen does not cancel this call.
                            handleRegisterBet(
                                errors,
                                dialogRegisterBet,
                                userToken,
                                authViewModel,
                                clientName,
                                hunches,
                                giftNumber,
                                onRequest,
                                dialogShowQrcode,
                                betContentData,
                                dialogErrorMessage,
                                dialogHasError,
                                navController,
                                false
                            )
                        }
                    },
                    content = { Text("Aposto Agora, Pago Depois") }
                )
            }
        }
    }
}
