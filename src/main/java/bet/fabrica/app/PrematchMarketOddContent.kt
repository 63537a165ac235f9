/*
 * Draws one prematch odd in a Compose row: built with the odd and an outside blocked flag, its
 * Content is called inside a RowScope and shows either a lock or the price.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class PrematchMarketOddContent(
    private val odd: PrematchMarketOdd,
    private val blocked: Boolean,
) {

    @Composable
    fun RowScope.Content() {
        // A suspended or blocked odd shows a lock instead of its price
        val suspended = odd.suspended || blocked
        if (suspended) {
            // A null contentDescription marks the lock as decorative for accessibility.
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
            )
        } else {
            // The cotation string is shown as given, with no formatting.
            Text(
                text = odd.cotation,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
