/*
 * Calls the grid view model's leaveGridList when the Compose disposable effect holding this object
 * is disposed.
 */
package bet.fabrica.app

import androidx.compose.runtime.DisposableEffectResult
import bet.fabrica.app.model.LiveGridViewModel

class LeaveGridListOnDispose(
  val viewModel: LiveGridViewModel
) : DisposableEffectResult {
  override fun dispose() {
    viewModel.leaveGridList()
  }
}
