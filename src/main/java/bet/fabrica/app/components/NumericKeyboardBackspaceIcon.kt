/*
 * Holds a reassignable RowScope composable that draws the auto-mirrored backspace icon at 48 dp
 * with the description "Apagar".
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object NumericKeyboardBackspaceIcon {
  /**
   * This field is separate from GroupKeyboardLabels.backspaceIcon, so reassigning one leaves the
   * other unchanged.
   */
  @JvmField
  var content:
      @Composable() (RowScope.() -> Unit) = {
          /*
           * Apagar
           */
          Icon(Icons.AutoMirrored.Filled.Backspace,"Apagar",
              Modifier.size(48
          .dp))
      }
}
