/*
 * Shows the prematch grid inside the side menu wrapper, reading the "league" and "sport" arguments
 * from the back stack entry and passing them with the wrapper's modifier to PrematchGridScreen.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import bet.fabrica.app.components.SideMenuNavigation

class PrematchGridRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Extract both sport and league from the route arguments
        val leagueId = entry.arguments?.getString("league")
        // Either id may be null; nothing here checks that one is present, so the screen gets them
        // as given.
        val sportId = entry.arguments?.getString("sport")

        // Use the SideMenuNavigation wrapper for consistent navigation
        SideMenuNavigation(controller = navController) { modifier ->
            PrematchGridScreen(
                controller = navController,
                leagueId = leagueId,
                sportId = sportId,
                modifier = modifier
            )
        }
    }
}
