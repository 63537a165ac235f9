package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object `ComposableSingletons$BetPixPaymentKt` {
    /**
     * An explicit red overrides the content color supplied by the enclosing slot.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = "Fechar",
            color = Color.Red
        )
    }
}
