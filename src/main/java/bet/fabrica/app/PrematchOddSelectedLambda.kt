/*
 * Bundles the captured state, scope, view model and context into a one-argument callback that
 * forwards each selected odd to handleOddSelected.
 */
package bet.fabrica.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class PrematchOddSelectedLambda(
    private val event: State<PrematchGridItemEvent?>,
    private val onRequest: MutableState<Boolean>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val authViewModel: AuthViewModel,
    private val context: Context,
) : (PrematchMarketOdd) -> Unit {
    /**
     * Passes the State holders themselves, not their values, so the callee reads what they hold
     * when it runs.
     */
    override fun invoke(odd: PrematchMarketOdd) {
        handleOddSelected(event, onRequest, coroutineScope, authViewModel, odd, context)
    }
}
