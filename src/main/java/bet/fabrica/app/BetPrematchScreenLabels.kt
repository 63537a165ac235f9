/*
 * Provides two icon lambdas with no receiver, one for collapsing all leagues and one for expanding
 * them. Both are 24 dp and tinted slate900 from the app theme.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UnfoldLess
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bet.fabrica.app.ui.theme.slate900

object BetPrematchScreenLabels {
    /**
     * The explicit tint overrides the enclosing content color, so the icon stays slate900 in any
     * container.
     */
    internal val collapseAllLeaguesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.UnfoldLess,
            contentDescription = "Recolher todas as ligas",
            modifier = Modifier.size(24.dp),
            tint = slate900,
        )
    }

    /**
     * Its size and tint match collapseAllLeaguesIcon, so swapping the two changes only the glyph.
     */
    internal val expandAllLeaguesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.UnfoldMore,
            contentDescription = "Expandir todas as ligas",
            modifier = Modifier.size(24.dp),
            tint = slate900,
        )
    }
}
