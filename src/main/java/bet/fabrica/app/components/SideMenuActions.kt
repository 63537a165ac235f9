/*
 * Renders the top bar's trailing action as a RowScope extension, so it must be invoked inside a
 * row such as TopAppBar's actions slot.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DrawerState
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import bet.fabrica.app.state.ThemeColors

class SideMenuActions(
    private val actionButtonIcon: State<Boolean>,
    private val dialogValidatePin: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val theme: State<ThemeColors>
) {

    @Composable
    operator fun RowScope.invoke() {
        if (actionButtonIcon.value) {
            // Tapping sets the PIN-dialog flag first, then closes the drawer in a coroutine,
            // because close() suspends and cannot run directly in onClick.
            IconButton(
                onClick = {
                    dialogValidatePin.value = true
                    scope.launch {
                        SideMenuCloseDrawer(drawerState).invoke()
                    }
                }
            ) {
                SideMenuSearchIcon(theme).invoke()
            }
        }
    }

}
