/*
 * Draws the filled RocketLaunch Material icon; its null contentDescription leaves it without an
 * accessibility description, so it reads as decorative.
 */
package bet.fabrica.app.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object SideMenuNavigationRocketIcon {

  @Composable
  operator fun invoke() {
    Icon(imageVector = Icons.Filled.RocketLaunch, contentDescription = null)
  }

}
