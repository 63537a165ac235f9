/*
 * Renders a fixed side-menu label as Compose Text; invoke lets callers write
 * SideMenuNavigationValidatePinLabel().
 */
package bet.fabrica.app.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object SideMenuNavigationValidatePinLabel {

  @Composable
  operator fun invoke() {
    Text("VALIDAR PIN")
  }

}
