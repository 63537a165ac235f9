package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$NumericKeyboardComponentKt$4` {
  /**
   * Text label, not an icon; fixed black, independent of the theme's content color.
   */
  @JvmField
  var lambda_4:
      @Composable() (RowScope.() -> Unit) = {
          Text("+", color = Color.Black, fontSize = 20.sp)
      }
}
