/*
 * Holds the "8" key content as a reassignable RowScope composable rendering black text at 20 sp,
 * exposed statically through @JvmField.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object NumericKeyboardDigit8Label {
  @JvmField
  var content:
      @Composable() (RowScope.() -> Unit) = {
          Text("8", color = Color.Black, fontSize = 20.sp)
      }
}
