/*
 * Holds a reassignable RowScope composable that shows "+" as black 20 sp text, matching the digit
 * labels' style and size.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object NumericKeyboardRandomLabel {
  @JvmField
  var content:
      @Composable() (RowScope.() -> Unit) = {
          Text("+", color = Color.Black, fontSize = 20.sp)
      }
}
