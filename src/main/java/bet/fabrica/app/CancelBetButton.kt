/*
 * Renders the confirm button that cancels the bet in progress. On click it clears the jb selection
 * and pule in the auth view model, shows a short toast, returns to the home route and closes the
 * cancel dialog.
 */
package bet.fabrica.app

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

class CancelBetButton(
    private val authViewModel:AuthViewModel,
    private val context:Context,
    private val navController: NavController?,
    private val dialogCancelOperation:MutableState<Boolean>
) {

        @Composable
        fun Content() {

            // If navController is null, navigation is skipped, but the reset, the toast and the
            // dialog close still happen.
            OutlinedButton(
                onClick = {
                    authViewModel.resetJbSelection()
                    authViewModel.clearJbPule()
                    Toast.makeText(context, "Aposta cancelada", Toast.LENGTH_SHORT).show()
                    navController?.navigate("home") {
                        // Removes the existing home entry and everything above it, so the back
                        // stack ends with one fresh home rather than a duplicate.
                        popUpTo("home") { inclusive = true }
                    }
                    dialogCancelOperation.value=false
                },

                ) {
                Text("Sim")
            }
        }

}
