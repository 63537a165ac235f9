/*
 * Renders the Cashier screen inside SideMenuNavigation, so the menu and the screen receive the
 * same NavHostController.
 */
package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import bet.fabrica.app.components.SideMenuNavigation

class CashierDestination(private val navController: NavHostController) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry
) -> Unit {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backEntry: NavBackStackEntry
    ) {

        // A new CashierContent is built inside the lambda and called at once with the Modifier
        // from SideMenuNavigation.
        SideMenuNavigation(navController) { CashierContent(navController)(it) }
    }
}
