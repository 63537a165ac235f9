/*
 * Toggles the drawer, suspending while it animates.
 */
package bet.fabrica.app.components

import androidx.compose.material3.DrawerState

class SideMenuOpenCloseDrawer(
    private val drawerState: DrawerState
) {

    suspend operator fun invoke() {
        // Any state other than closed counts as open, so the drawer is closed.
        if (drawerState.isClosed) {
            drawerState.open()
        } else {
            drawerState.close()
        }
    }

}
