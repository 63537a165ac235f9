/*
 * Renders a text button that flips the shared error dialog flag on each click.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun ToggleErrorDialogButton(showErrorDialog: MutableState<Boolean>) {
    // remember keeps one lambda across recompositions. It reads the current value when clicked, so
    // clicks alternate true and false.
    val onClick = remember { { showErrorDialog.value = !showErrorDialog.value } }

    TextButton(onClick = onClick) {
        Text(text = "Toggle Error Dialog")
    }
}
