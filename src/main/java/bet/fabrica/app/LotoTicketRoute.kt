/*
 * Shows LotoTicketScreen for a back stack entry, passing the shared controller and the entry's
 * "id" argument as the identifier.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LotoTicketRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Null if the entry carries no arguments or no "id" key.
        val id = entry.arguments?.getString("id")

        LotoTicketScreen(
            controller = navController,
            identifier = id
        )
    }
}
