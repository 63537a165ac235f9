package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import bet.fabrica.app.ui.theme.slate900

/**
 * Color comes from the theme's slate900, unlike the red "Continuar".
 */
internal val FeaturedTicketScreenKeepTipLabel: @Composable RowScope.() -> Unit =
    @Composable
    {
        Text(text = "Manter a dica", color = slate900)
    }
