/*
 * Renders a button that only closes the cancel dialog by setting the shared flag to false.
 */
package bet.fabrica.app

import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class CloseDialogButton(private val dialogCancelOperation:MutableState<Boolean>) {

    @Composable
    fun Content()
    {
        OutlinedButton(
            onClick = {dialogCancelOperation.value=false}) {

        }
    }
}
