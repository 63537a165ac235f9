package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.ChangeCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each lambda is built once and shared, so every caller gets the same instance and none is
 * recreated on recomposition.
 */
object `ComposableSingletons$GroupKeyboardComponentKt` {
  /**
   * A public var: assigning it changes this content for every caller.
   */
  @JvmField
  var lambda_1:
      @Composable() (RowScope.() -> Unit) = {
          /*
           * Apagar
           */
          Icon(Icons.AutoMirrored.Filled.Backspace,"Apagar",
              Modifier.size(48
              .dp))
      }

  /**
   * The description string is what accessibility services announce for this icon-only content.
   */
  @JvmField
  var lambda_2:
      @Composable() (RowScope.() -> Unit) = {
          /*
           * Random
           */
          Icon(Icons.Filled.ChangeCircle,"Random", Modifier.size(48.dp))
      }

  @JvmField
  var lambda_3:
      @Composable() (RowScope.() -> Unit) = {
          /*
           * Check
           */
          Icon(Icons.Filled.Check,"Check", Modifier.size(48.dp))
      }

  // Internal accessors; their JVM names carry the module suffix.
  internal fun getLambda_1(): @Composable() (RowScope.() -> Unit) = lambda_1

  internal fun getLambda_2(): @Composable() (RowScope.() -> Unit) = lambda_2

  internal fun getLambda_3(): @Composable() (RowScope.() -> Unit) = lambda_3
}
