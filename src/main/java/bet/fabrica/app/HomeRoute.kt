/*
 * Shows the home screen for a navigation entry; the animation scope and entry are taken to match
 * the route signature but not read.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class HomeRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        HomeScreen(
            controller = navController
        )
    }
}
