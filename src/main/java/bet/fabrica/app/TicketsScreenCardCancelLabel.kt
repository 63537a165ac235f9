/*
 * Renders the card variant of the cancel caption, styled with the theme's titleMedium typography
 * and drawn in white.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object TicketsScreenCardCancelLabel {
    @Composable
    operator fun invoke(button: RowScope) {
        Text(
            text = "CANCELAR",
            style = MaterialTheme.typography.titleMedium,
            color = Color.White
        )
    }
}
