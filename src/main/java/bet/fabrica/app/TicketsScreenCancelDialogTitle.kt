/*
 * Renders a fixed dialog-title string with default styling; invoke() lets callers write
 * TicketsScreenCancelDialogTitle().
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TicketsScreenCancelDialogTitle {
    @Composable
    operator fun invoke() {
        Text(
            text = "Cancelamento de bilhete",
        )
    }
}
