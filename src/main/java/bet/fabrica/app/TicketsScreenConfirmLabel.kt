/*
 * Renders the confirmation caption for a row-scoped button slot, keeping all default text styling.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TicketsScreenConfirmLabel {
    @Composable
    operator fun invoke(button: RowScope) {
        Text(
            text = "Confirmo",
        )
    }
}
