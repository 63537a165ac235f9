/*
 * Renders the fixed client prefix text; it takes no scope, so any composable slot fits.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TicketsScreenClientLabel {
    @Composable
    operator fun invoke() {
        Text(
            text = "Cliente:",
        )
    }
}
