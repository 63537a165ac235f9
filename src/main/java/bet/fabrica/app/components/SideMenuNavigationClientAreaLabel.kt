/*
 * Renders a fixed side-menu label as Compose Text; invoke lets callers write
 * SideMenuNavigationClientAreaLabel().
 */
package bet.fabrica.app.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object SideMenuNavigationClientAreaLabel {

  @Composable
  operator fun invoke() {
    Text("AREA DE CLIENTES")
  }

}
