/*
 * Wraps ResultsScreen in a composable whose parameters, an animation scope and a back-stack entry,
 * match the shape of a navigation destination's content.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ResultsScreenDestination(private val navController: NavHostController) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry
) -> Unit {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backEntry: NavBackStackEntry
    ) {
        // No SideMenuNavigation wrapper is applied here, unlike the Cashier or Tickets
        // destinations.
        ResultsScreen(
            navController
        )
    }
}
