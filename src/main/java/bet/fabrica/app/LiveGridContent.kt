/*
 * Adapts LiveGridScreen into a composable that takes only a Modifier and passes it on as the named
 * modifier argument.
 */
package bet.fabrica.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

class LiveGridContent(private val navController: NavHostController) :
    @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        LiveGridScreen(
            navController,
            modifier = modifier
        )
    }
}
