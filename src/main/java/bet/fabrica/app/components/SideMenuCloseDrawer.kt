/*
 * Suspends until the drawer finishes closing, so it must be called from a coroutine.
 */
package bet.fabrica.app.components

import androidx.compose.material3.DrawerState

class SideMenuCloseDrawer(
    private val drawerState: DrawerState
) {

    suspend operator fun invoke() {
        drawerState.close()
    }

}
