/*
 * Adapts BetPuleScreen into a composable that takes only a Modifier, supplying the stored
 * NavHostController.
 */
package bet.fabrica.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

class BetPuleContent(private val navController: NavHostController) :
    @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        BetPuleScreen(
            navController,
            modifier
        )
    }
}
