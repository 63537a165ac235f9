package bet.fabrica.app

import android.content.Context
import androidx.compose.runtime.MutableState
import bet.fabrica.app.state.HunchModel
import kotlinx.coroutines.CoroutineScope

/**
 * Callable wrapper that passes each selected hunch to handleOddSelected with the captured request
 * flag, scope, auth model and the context that shows a refusal.
 */
class OddSelectedHandler(
  val onRequest: MutableState<Boolean>,
  val coroutineScope: CoroutineScope,
  val authViewModel: AuthViewModel,
  val context: Context
) : (HunchModel) -> Unit {
  override fun invoke(hunch: HunchModel) {
    handleOddSelected(onRequest, coroutineScope, authViewModel, hunch, context)
  }
}
