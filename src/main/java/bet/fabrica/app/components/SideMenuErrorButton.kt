/*
 * Draws a text button that flips the shared error-dialog flag on each tap.
 */
package bet.fabrica.app.components

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SideMenuErrorButton(
    private val showErrorDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        // The flag is negated, not cleared, so each tap switches it to its opposite value.
        TextButton(
            onClick = {
                showErrorDialog.value = !showErrorDialog.value
            }
        ) {
            CloseButtonLabel()
        }
    }

}

@Composable
private fun CloseButtonLabel() = Text("FECHAR")
