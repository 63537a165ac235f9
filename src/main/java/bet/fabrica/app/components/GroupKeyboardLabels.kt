/*
 * Holds three reassignable composable slots, each drawing a 48 dp Material icon (backspace,
 * change-circle, check) with a content description inside a Row. @JvmField makes each one a public
 * static field, and the internal getters read that field on every call, so callers get the latest
 * assignment.
 */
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

object GroupKeyboardLabels {
  @JvmField
  var backspaceIcon:
      @Composable() (RowScope.() -> Unit) = {
          /*
           * Apagar
           */
          Icon(Icons.AutoMirrored.Filled.Backspace,"Apagar",
              Modifier.size(48
              .dp))
      }

  @JvmField
  var randomIcon:
      @Composable() (RowScope.() -> Unit) = {
          /*
           * Random
           */
          Icon(Icons.Filled.ChangeCircle,"Random", Modifier.size(48.dp))
      }

  /**
   * Each lambda fixes its own 48 dp size and description and takes no parameters, so resizing or
   * relabelling an icon means assigning a new lambda.
   */
  @JvmField
  var checkIcon:
      @Composable() (RowScope.() -> Unit) = {
          /*
           * Check
           */
          Icon(Icons.Filled.Check,"Check", Modifier.size(48.dp))
      }

  // Internal accessors; their JVM names carry the module suffix.
  internal fun getBackspaceIcon(): @Composable() (RowScope.() -> Unit) = backspaceIcon

  internal fun getRandomIcon(): @Composable() (RowScope.() -> Unit) = randomIcon

  internal fun getCheckIcon(): @Composable() (RowScope.() -> Unit) = checkIcon
}
