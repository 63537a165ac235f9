/*
 * Supplies reusable composable slots with fixed texts for a sport and date selection screen: a
 * themed sport heading, a down-arrow icon for picking a date and a retry button label.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object BetLeagueScreenLabels {
    /**
     * Takes its style from MaterialTheme, so the heading follows whatever typography the
     * surrounding theme sets.
     */
    internal val sportTitle: @Composable () -> Unit = {
        Text(
            text = "Esporte:",
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val selectDateIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = "Select date"
        )
    }

    internal val retryButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "TENTAR NOVAMENTE")
    }
}
