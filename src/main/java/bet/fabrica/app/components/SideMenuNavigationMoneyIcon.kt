/*
 * Draws the filled AttachMoney Material icon; its null contentDescription leaves it without an
 * accessibility description, so it reads as decorative.
 */
package bet.fabrica.app.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object SideMenuNavigationMoneyIcon {

  @Composable
  operator fun invoke() {
    Icon(imageVector = Icons.Filled.AttachMoney, contentDescription = null)
  }

}
