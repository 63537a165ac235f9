/*
 * Supplies the "1" key label: a RowScope lambda drawing black 20 sp text, kept in a mutable field
 * that later callers read.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object NumericKeyboardDigit1Label {
  @JvmField
  var content:
      @Composable() (RowScope.() -> Unit) = {
          Text("1", color = Color.Black, fontSize = 20.sp)
      }
}
