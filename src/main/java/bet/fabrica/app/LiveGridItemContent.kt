/*
 * Draws each live-grid lazy-list row as a league view and routes event taps and odd taps to their
 * handlers.
 */
package bet.fabrica.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import bet.fabrica.app.state.BetLiveLeague
import bet.fabrica.app.state.ThemeColors
import kotlinx.coroutines.CoroutineScope

class LiveGridItemContent(
  val items: List<Any?>,
  val theme: State<ThemeColors>,
  val authViewModel: AuthViewModel,
  val navController: NavController,
  val onRequest: MutableState<Boolean>,
  val coroutineScope: CoroutineScope
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    // This cast is unchecked, so every item must be a non-null BetLiveLeague or the cast throws.
    val league = items[i] as BetLiveLeague
    // LocalContext is read here because composition locals can only be read inside a composable,
    // and both handlers are recreated on each recomposition.
    LiveLeagueView(
        theme = theme.value,
        league = league,
        onEventSelected = OpenEventHandler(authViewModel, navController),
        onHunchSelected = OddSelectedHandler(onRequest, coroutineScope, authViewModel, LocalContext.current)
    )
  }
}
