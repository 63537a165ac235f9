/*
 * Draws the outlined ContentPasteGo Material icon with a non-null contentDescription, so
 * accessibility services announce it instead of skipping it.
 */
package bet.fabrica.app.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPasteGo
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object SideMenuNavigationPasteIcon {

  @Composable
  operator fun invoke() {
    Icon(imageVector = Icons.Outlined.ContentPasteGo, contentDescription = "Colar")
  }

}
