/*
 * Draws one league group row, chosen by index, as a collapsible item. Selecting an entry sets the
 * screen title to that league and opens its prematch grid.
 */
package bet.fabrica.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController

class LeagueGroupItemContent(
    private val items: List<ResponseLeagueGroup>,
    private val authViewModel: AuthViewModel,
    private val navController: NavController?,
    private val selectedSport: State<SportAvailable>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        items[index].run {
            CollapsibleItem(item = this) {
                authViewModel.setTitle(it.league)
                // The sport id is read when the tap happens, so the route uses the sport selected
                // at that moment. With a null navController the title is still set, but no
                // navigation happens.
                navController?.navigate("prematch-grid/${it.league_id}/${selectedSport.value.id}")
            }
        }
    }
}
