package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$NumericKeyboardComponentKt$3` {
  /**
   * Same 20 sp black style as the other digit labels, kept as one instance.
   */
  @JvmField
  var lambda_3:
      @Composable() (RowScope.() -> Unit) = {
          Text("0", color = Color.Black, fontSize = 20.sp)
      }
}
