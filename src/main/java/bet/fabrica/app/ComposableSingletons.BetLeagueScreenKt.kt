package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * These lambdas capture no state, so one instance is reused wherever the slot is filled.
 */
object ComposableSingletonsBetLeagueScreenKt {
    internal val lambda_1: @Composable () -> Unit = {
        Text(
            text = "Esporte:",
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val lambda_2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = "Select date"
        )
    }

    /**
     * The RowScope receiver fits a Row-based content slot, which lays its children out
     * horizontally.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(text = "TENTAR NOVAMENTE")
    }
}
