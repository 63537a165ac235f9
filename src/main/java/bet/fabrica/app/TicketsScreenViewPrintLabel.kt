/*
 * Renders the view/print caption in titleMedium typography, held to a single line for row-scoped
 * button content.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TicketsScreenViewPrintLabel {
    @Composable
    operator fun invoke(button: RowScope) {
        Text(
            text = "VER/IMPRIMIR",
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
