/*
 * Provides the "Close Preview" text as a row-scoped composable for a button or row slot.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object BetTicketScreenClosePreviewLabel {
  @Composable
  fun RowScope.invoke() {
    Text(
        text = "Close Preview"
    )
  }
}
