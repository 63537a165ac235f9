/*
 * Runs a payment status check by logging to standard output and then handing the shared tries
 * counter, operator, response and callback to checkPaymentStatus.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

class DialogQrcodeComponentCheck(
    private val tries: MutableIntState,
    private val operator:String,
    private val content: JbBetResponse,
    private val confirmPayment:() -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        println("start checking")
        checkPaymentStatus(tries,operator, content,confirmPayment)
    }
}
