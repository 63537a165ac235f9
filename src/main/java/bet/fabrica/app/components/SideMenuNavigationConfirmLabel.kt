/*
 * Holds the CONFIRMAR button label for the side menu, restyled by the theme's titleMedium.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object SideMenuNavigationConfirmLabel {

  /**
   * The row scope is a plain argument, so callers write SideMenuNavigationConfirmLabel(this) from
   * button content.
   */
  @Composable
  operator fun invoke(
    rowScope: RowScope
  ) {
    // Style follows MaterialTheme.typography.titleMedium, so theme changes restyle this label.
    Text(
      text = "CONFIRMAR",
      style = MaterialTheme.typography.titleMedium
    )
  }

}
