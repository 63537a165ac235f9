/*
 * Builds a Material 3 TopAppBar from the side-menu pieces: the title, the drawer-toggle navigation
 * icon and the trailing PIN search action. The navigation icon and the actions get the same drawer
 * state and scope, so either one can close the drawer. All colours come from the shared theme
 * state.
 */
package bet.fabrica.app.components

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

import bet.fabrica.app.state.ThemeColors

class SideMenuTopBar(
    private val theme: State<ThemeColors>,
    private val pageTitle: State<String?>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val actionButtonIcon: State<Boolean>,
    private val dialogValidatePin: MutableState<Boolean>
) {

    /**
     * The opt-in is required because this TopAppBar API is marked experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { SideMenuTitle(pageTitle, theme).invoke() },
            navigationIcon = {
                SideMenuNavigationIcon(scope, drawerState).invoke()
            },
            actions = {
                SideMenuActions(
                    actionButtonIcon, dialogValidatePin,
                    scope, drawerState, theme
                ).apply {
                    // this@TopAppBar names the actions slot's RowScope receiver, which the
                    // RowScope.invoke extension on SideMenuActions needs in order to be called.
                    this@TopAppBar.invoke()
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = theme.value.primary,
                navigationIconContentColor = theme.value.primaryText,
                titleContentColor = theme.value.primaryText
            )
        )
    }

}
