/*
 * Two stored row-scoped lambdas, each drawing one fixed uppercase caption with default Text
 * styling.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composables internos da ResultScreen extraídos como lambdas singleton.
 */
internal object ResultScreenLabels {

    /**
     * Has RowScope as receiver, so it only fits Row-based content slots.
     */
    internal val whatsappButton: @Composable RowScope.() -> Unit = { Text("WHATSAPP") }

    internal val printButton: @Composable RowScope.() -> Unit = { Text("IMPRIMIR") }
}
