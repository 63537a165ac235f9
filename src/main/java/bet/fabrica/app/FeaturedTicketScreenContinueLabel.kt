/*
 * Supplies a red "Continuar" text as a Row-scoped composable lambda for a button slot on a
 * featured ticket screen.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val FeaturedTicketScreenContinueLabel: @Composable RowScope.() -> Unit =
    @Composable
    {
        Text(text = "Continuar", color = Color.Red)
    }
