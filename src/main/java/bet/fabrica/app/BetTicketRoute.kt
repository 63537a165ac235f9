/*
 * Renders the bet ticket screen for a back stack entry, handing it the shared controller and the
 * entry's "id" argument.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class BetTicketRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Null when the arguments or the "id" key are absent.
        val id = entry.arguments?.getString("id")

        BetTicketScreen(
            navController = navController,
            ticketID = id
        )
    }
}
