/*
 * Draws the menu icon button. Each tap launches a coroutine in the given scope, where
 * SideMenuOpenCloseDrawer opens a closed drawer or closes an open one.
 */
package bet.fabrica.app.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SideMenuNavigationIcon(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {

    @Composable
    operator fun invoke() {
        // A coroutine is needed because drawer animations suspend and onClick is not a suspend
        // context.
        IconButton(
            onClick = {
                scope.launch {
                    SideMenuOpenCloseDrawer(drawerState).invoke()
                }
            }
        ) {
            MenuIcon()
        }
    }
}

@Composable
private fun MenuIcon() = Icon(Icons.Filled.Menu, contentDescription = "Menu")
