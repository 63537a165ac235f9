/*
 * Shows the login screen, giving it the shared navigation controller; the animation scope and back
 * stack entry passed in are ignored.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LoginRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(
            controller = navController
        )
    }
}
