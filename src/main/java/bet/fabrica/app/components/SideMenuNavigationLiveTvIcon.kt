/*
 * Draws the filled LiveTv Material icon; its null contentDescription leaves it without an
 * accessibility description, so it reads as decorative.
 */
package bet.fabrica.app.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object SideMenuNavigationLiveTvIcon {

  @Composable
  operator fun invoke() {
    Icon(imageVector = Icons.Filled.LiveTv, contentDescription = null)
  }

}
