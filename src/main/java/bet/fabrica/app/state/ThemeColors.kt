package bet.fabrica.app.state

import androidx.compose.ui.graphics.Color
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.green600

/**
 * The colours of the seller's chosen theme; the default is the green one.
 */
data class ThemeColors(
    val primary: Color = green600,
    val secondary: Color = green500,
    val primaryText: Color = Color.White,
    val secondaryText: Color = Color.White,
)
