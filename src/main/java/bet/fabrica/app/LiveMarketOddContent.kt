/*
 * Row content for a live market odd: it shows the price text while the odd is open and a lock icon
 * while it is suspended.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import bet.fabrica.app.state.LiveEventMarketOdd

class LiveMarketOddContent(private val odd: LiveEventMarketOdd) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) = if (!odd.suspended) {
        Text(odd.price, style = MaterialTheme.typography.titleMedium)
    } else {
        // The icon has a null content description, so accessibility services get no label for the
        // locked state.
        Icon(imageVector = Icons.Default.Lock, contentDescription = null)
    }
}
