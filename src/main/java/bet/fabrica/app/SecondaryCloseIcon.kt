/*
 * Draws the filled close icon tinted with the theme's secondaryText color, and redraws when the
 * theme state changes. It handles no clicks itself.
 */
package bet.fabrica.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import bet.fabrica.app.state.ThemeColors

@Composable
fun SecondaryCloseIcon(theme: State<ThemeColors>) {
    Icon(
        Icons.Filled.Close,
        contentDescription = null,
        tint = theme.value.secondaryText,
    )
}
