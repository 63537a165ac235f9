/*
 * Composable that shows the fixed label "Whatsapp" as one Material text element.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object BetTicketScreenWhatsappLabel {
  @Composable
  fun invoke() {
    Text(
        text = "Whatsapp"
    )
  }
}
