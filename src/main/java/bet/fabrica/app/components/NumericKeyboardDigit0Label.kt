/*
 * Supplies the "0" key label as a replaceable RowScope composable that draws black 20 sp text,
 * stored in a public static field.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object NumericKeyboardDigit0Label {
  @JvmField
  var content:
      @Composable() (RowScope.() -> Unit) = {
          Text("0", color = Color.Black, fontSize = 20.sp)
      }
}
