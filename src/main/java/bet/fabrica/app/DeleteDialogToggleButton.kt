/*
 * Draws a red "Não" button that flips the delete-dialog flag, so a tap while the dialog is open
 * sets the flag to false.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
fun DeleteDialogToggleButton(
    dialogDeleteClient: MutableState<Boolean>
) {
    TextButton(
        onClick = { dialogDeleteClient.value = !dialogDeleteClient.value }
    ) {
        Text("Não", color = Color.Red)
    }
}
