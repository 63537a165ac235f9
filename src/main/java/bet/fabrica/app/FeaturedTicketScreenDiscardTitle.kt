/*
 * Composable lambda showing a title that asks whether to discard the featured bet.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val FeaturedTicketScreenDiscardTitle: @Composable () -> Unit =
    @Composable
    {
        Text(text = "Descartar a aposta em destaque?")
    }
