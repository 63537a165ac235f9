/*
 * Holds a reassignable RowScope composable showing "C" as black 20 sp text; @JvmField exposes it
 * as a static field that callers can replace.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object NumericKeyboardClearLabel {
  @JvmField
  var content:
      @Composable() (RowScope.() -> Unit) = {
          Text("C", color = Color.Black, fontSize = 20.sp)
      }
}
