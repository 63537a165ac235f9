/*
 * Wraps a manual confirmation callback as a suspend invoke that simply runs it.
 */
package bet.fabrica.app

import kotlinx.coroutines.CoroutineScope

class ManualCheckPaymentStatusConfirm (
    private val confirmPayment: () -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        confirmPayment()
    }

}
