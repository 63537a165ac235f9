/*
 * Adapts CashierReportScreen into a composable that takes only a Modifier, supplying the
 * NavHostController the object was built with.
 */
package bet.fabrica.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

class CashierReportContent(private val navController: NavHostController) :
    @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        CashierReportScreen(
            navController,
            modifier
        )
    }
}
