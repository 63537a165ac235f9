/*
 * Shows the prematch market screen for one event inside the side menu wrapper, which supplies the
 * modifier the screen is laid out with.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import bet.fabrica.app.components.SideMenuNavigation

class PrematchMarketRoute(
    private val navController: NavHostController
) {

    /**
     * The event id is read under the key "eventId" and stays null when missing; the screen
     * receives it as is.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Extract the event ID from the route arguments
        val eventId = entry.arguments?.getString("eventId")

        // Use SideMenuNavigation for the market screen
        SideMenuNavigation(controller = navController) { modifier ->
            PrematchMarketScreen(
                navController = navController,
                eventId = eventId,
                modifier = modifier
            )
        }
    }
}
