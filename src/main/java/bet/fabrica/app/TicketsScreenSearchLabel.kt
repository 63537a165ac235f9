package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TicketsScreenSearchLabel {
    /**
     * Callers pass their RowScope as the argument, e.g.
     * TicketsScreenSearchLabel(this).
     */
    @Composable
    operator fun invoke(button: RowScope) {
        Text(
            text = "BUSCAR",
        )
    }
}
