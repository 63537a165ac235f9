/*
 * Adapts BetManagerClientScreen into a composable that takes only a Modifier, supplying the
 * NavHostController the object was built with.
 */
package bet.fabrica.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

class BetManagerClientContent(private val navController: NavHostController) :
    @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        BetManagerClientScreen(
            navController,
            modifier
        )
    }
}
