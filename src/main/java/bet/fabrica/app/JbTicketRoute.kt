/*
 * Displays JbTicketScreen for a navigation entry, passing only the controller; unlike the other
 * ticket routes it reads no argument from the entry.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class JbTicketRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        JbTicketScreen(controller = navController)
    }
}
