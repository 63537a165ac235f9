/*
 * Renders a fixed side-menu prompt as Compose Text at an explicit 18 sp font size rather than the
 * theme default.
 */
package bet.fabrica.app.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object SideMenuNavigationEnterPinLabel {

  @Composable
  operator fun invoke() {
    Text(text = "DIGITE O PIN:", fontSize = 18.sp)
  }
}
