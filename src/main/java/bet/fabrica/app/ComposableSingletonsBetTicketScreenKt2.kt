package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsBetTicketScreenKt2 {
  /**
   * It holds no state, so this single object serves every caller showing this label.
   */
  @Composable
  fun invoke() {
    Text(
        text = "Whatsapp"
    )
  }
}
