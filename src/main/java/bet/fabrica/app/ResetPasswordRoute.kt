package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import bet.fabrica.app.components.SideMenuNavigation

// Destination content: reset password screen inside the side menu
internal fun ResetPasswordRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SideMenuNavigation(navController) { modifier -> ResetPasswordScreen(navController, modifier) }
}
