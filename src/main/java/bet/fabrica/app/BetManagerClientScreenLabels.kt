/*
 * Gathers composable slots for a client screen: yes and no answers, a client name label, two
 * buttons for adding a client and a delete icon. Lambdas with a RowScope receiver fit a button's
 * content slot; the others fit plain composable slots.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

object BetManagerClientScreenLabels {
    internal val yesButton: @Composable RowScope.() -> Unit = {
        Text(text = "Sim")
    }

    internal val noButton: @Composable RowScope.() -> Unit = {
        Text(text = "Não")
    }

    internal val clientNameLabel: @Composable () -> Unit = {
        Text(text = "Nome do cliente:")
    }

    /**
     * Sets a 20 sp size and black colour directly, so it ignores the theme's text colour, unlike
     * newClientButton, which takes titleMedium from the theme.
     */
    internal val registerClientButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cadastrar Cliente",
            fontSize = 20.sp,
            color = Color.Black
        )
    }

    internal val newClientButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Novo cliente",
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "remover"
        )
    }
}
