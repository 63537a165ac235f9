/*
 * Renders the CashierReport screen inside SideMenuNavigation, so the menu and the screen receive
 * the same NavHostController.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import bet.fabrica.app.components.SideMenuNavigation

class CashierReportDestination(private val navController: NavHostController) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry
) -> Unit {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backEntry: NavBackStackEntry
    ) {

        // A new CashierReportContent is built inside the lambda and called at once with the
        // Modifier that SideMenuNavigation hands in.
        SideMenuNavigation(navController) { CashierReportContent(navController)(it) }
    }
}
