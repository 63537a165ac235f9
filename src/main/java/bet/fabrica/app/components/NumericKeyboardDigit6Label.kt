/*
 * Holds the "6" key content, black 20 sp text inside a RowScope lambda; assigning a new lambda
 * changes what later callers draw.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object NumericKeyboardDigit6Label {
  @JvmField
  var content:
      @Composable() (RowScope.() -> Unit) = {
          Text("6", color = Color.Black, fontSize = 20.sp)
      }
}
