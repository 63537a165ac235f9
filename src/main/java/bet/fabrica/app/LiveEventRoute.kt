package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import bet.fabrica.app.components.SideMenuNavigation
import bet.fabrica.app.model.LiveEventViewModel

/**
 * Shows the live event screen inside the side menu. The "event_id" key must match the route
 * pattern. If the argument is missing, the screen gets an empty ID rather than null.
 */
class LiveEventRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Extract the event ID from the route arguments
        val eventId = entry.arguments?.getString("event_id") ?: ""

        // Obtain the ViewModel from the current ViewModelStoreOwner
        val viewModel: LiveEventViewModel = viewModel()

        // Use the SideMenuNavigation wrapper for consistent navigation
        SideMenuNavigation(
            controller = navController
        ) { modifier ->
            LiveEventScreen(
                controller = navController,
                eventId = eventId,
                viewModel = viewModel,
                modifier = modifier
            )
        }
    }
}
