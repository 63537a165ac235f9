package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import bet.fabrica.app.components.SideMenuNavigation

// Destination content: league screen for the "sport" argument inside the side menu
internal fun SideMenuRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val sport = backStackEntry.arguments?.getString("sport")
    SideMenuNavigation(navController) { modifier ->
        BetLeagueScreen(navController, sport, modifier)
    }
}
