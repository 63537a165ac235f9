/*
 * Renders the "VIA PIX" button when the loaded settings allow pix payment. On click it checks the
 * shared onRequest flag to block a second concurrent operation, sets it, and runs
 * handleRegisterBet on an IO coroutine. It passes along the dialog, error, token, hunch and result
 * states so the call can report back. This button never resets onRequest itself; the flag goes to
 * handleRegisterBet with the other states.
 */
package bet.fabrica.app

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RegisterBetButton(
    private val jbSettings: State<JbSetting?>,
    private val onRequest:MutableState<Boolean>,
    private val context:Context,
    private val errors:MutableState<List<LotoPuleErrorItem>>,
    private val dialogRegisterBet:MutableState<Boolean>,
    private val userToken:State<String>,
    private val authViewModel:AuthViewModel,
    private val clientName:MutableState<String>,
    private val hunches:State<List<JbPuleItem>>,
    private val giftNumber:MutableState<String>,
    private val dialogShowQrcode:MutableState<Boolean>,
    private val betContentData:MutableState<JbBetResponse?>,
    private val dialogErrorMessage:MutableState<String>,
    private val dialogHasError:MutableState<Boolean>,
    private val navController:NavController?,
) {

   @Composable
    fun Content()
   {
       // The null check comes first so the !! cannot throw. With null settings or pay_pix false,
       // nothing is rendered.
       if ( jbSettings.value != null && jbSettings.value!!.pay_pix) {
           OutlinedButton(
               onClick = {
                   if (onRequest.value) {
                       // A second tap while onRequest is still true only shows this toast and
                       // launches nothing.
                       Toast.makeText(context, "Já existe uma operação em andamento",
                           Toast.LENGTH_SHORT
                       ).show()
                       // Returns from the onClick lambda only, leaving the composable untouched.
                       return@OutlinedButton
                   }
                   onRequest.value = true
                   CoroutineScope(Dispatchers.IO).launch {

                       // The scope is created fresh and is not tied to the composition, so the
                       // request keeps running even if the button leaves the screen.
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
                           true

                       )

                   }
               }

               ) {
               Text("VIA PIX")
           }
       }
   }
}
