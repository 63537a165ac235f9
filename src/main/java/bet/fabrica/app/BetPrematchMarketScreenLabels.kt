/*
 * Provides shared RowScope content for the prematch market UI. It has a plus icon and a minus
 * icon, both 16 dp, for the two toggle states, and a plain label for retrying.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object BetPrematchMarketScreenLabels {
    internal val expandIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "expandir",
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * It uses the same 16 dp size as expandIcon, so swapping the two keeps the row the same size.
     */
    internal val collapseIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Remove,
            contentDescription = "Reduzir",
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * No color is set, so the text takes the content color of the slot it is placed in.
     */
    internal val retryButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "TENTAR NOVAMENTE")
    }
}
