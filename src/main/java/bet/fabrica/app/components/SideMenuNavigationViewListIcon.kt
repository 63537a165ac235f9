/*
 * Draws the auto-mirrored ViewList icon, which flips horizontally in right-to-left layouts; its
 * null contentDescription marks it as decorative.
 */
package bet.fabrica.app.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object SideMenuNavigationViewListIcon {

  @Composable
  operator fun invoke() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ViewList, contentDescription = null)
  }

}
