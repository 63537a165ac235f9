/*
 * Shows OutDateScreen with the shared navigation controller; the route takes no arguments from the
 * entry and ignores the animation scope.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class OutDateRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {

        OutDateScreen(navController = navController)
    }
}
