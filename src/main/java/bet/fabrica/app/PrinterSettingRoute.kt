package bet.fabrica.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import bet.fabrica.app.components.SideMenuNavigation

// Destination content: printer settings screen inside the side menu
internal fun PrinterSettingRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SideMenuNavigation(navController) { modifier ->
        PrinterSettingScreen(navController, modifier)
    }
}
