/*
 * Effect cleanup that calls leaveEventLive on the view model when the effect is disposed.
 */
package bet.fabrica.app

import androidx.compose.runtime.DisposableEffectResult
import bet.fabrica.app.model.LiveEventViewModel

class LeaveLiveEventOnDispose(private val viewModel: LiveEventViewModel) : DisposableEffectResult {

    override fun dispose() = viewModel.leaveEventLive()
}
