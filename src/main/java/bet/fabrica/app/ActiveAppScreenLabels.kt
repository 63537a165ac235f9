/*
 * Keeps fixed Portuguese texts for an activation flow as composable slot lambdas; the two button
 * labels take a RowScope receiver, so they fit a button's content slot.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ActiveAppScreenLabels {
    internal val okButton: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val attentionTitle: @Composable () -> Unit = {
        Text(text = "Atenção")
    }

    internal val activationCodeLabel: @Composable () -> Unit = {
        Text(text = "CÓDIGO DE ATIVAÇÃO:")
    }

    internal val activateButton: @Composable RowScope.() -> Unit = {
        Text(text = "ATIVAR")
    }
}
