/*
 * Renders a fixed side-menu label as Compose Text; invoke lets callers write
 * SideMenuNavigationReportLabel().
 */
package bet.fabrica.app.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object SideMenuNavigationReportLabel {

  @Composable
  operator fun invoke() {
    Text("RELATÓRIO")
  }

}
