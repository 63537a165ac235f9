/*
 * Turns handleOpenEvent into a one-argument function that passes each selected grid event along
 * with the captured auth model and navigator.
 */
package bet.fabrica.app

import androidx.navigation.NavController
import bet.fabrica.app.state.BetLiveGridEvent

class OpenEventHandler(
  val authViewModel: AuthViewModel,
  val navController: NavController
) : (BetLiveGridEvent) -> Unit {
  override fun invoke(event: BetLiveGridEvent) {
    handleOpenEvent(authViewModel, navController, event)
  }
}
