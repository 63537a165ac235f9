/*
 * Renders the "Link do bilhete" caption as a plain composable with no receiver.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object BetTicketScreenTicketLinkLabel {
  @Composable
  fun invoke() {
    Text(
        text = "Link do bilhete"
    )
  }
}
