/*
 * Renders the compact cancel caption inside row-scoped button content, passed in explicitly as the
 * argument.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object TicketsScreenCancelLabel {
    @Composable
    operator fun invoke(button: RowScope) {
        // The explicit 12 sp overrides only the size; other properties come from the ambient text
        // style.
        Text(
            text = "CANCELAR",
            fontSize = 12.sp,
        )
    }
}
