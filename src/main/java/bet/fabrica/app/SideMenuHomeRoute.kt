/*
 * Wraps the home screen in SideMenuNavigation, with the same controller handed to both the wrapper
 * and the screen.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import bet.fabrica.app.components.SideMenuNavigation

/**
 * Home screen wrapped in the side menu navigation.
 */
class SideMenuHomeRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        SideMenuNavigation(controller = navController) {
            // HomeScreen is given only the controller here, the same arguments HomeRoute passes.
            HomeScreen(
                controller = navController,
            )
        }
    }
}
