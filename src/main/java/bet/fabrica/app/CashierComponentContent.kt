/*
 * Shows the loaded bets cashier summary as a CashierComponent on a yellow background with padding,
 * and draws nothing while the state holds null.
 */
package bet.fabrica.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bet.fabrica.app.state.BetsCashierResponse
import bet.fabrica.app.ui.theme.yellow100

@Composable
fun CashierComponentContent(cashier: MutableState<BetsCashierResponse?>) {
    // Reading cashier.value here subscribes this composable, so it recomposes when the response
    // arrives or is cleared.
    cashier.value?.let {
        CashierComponent(
            response = it,
            modifier = Modifier
                .background(yellow100)
                .padding(horizontal = 10.dp, vertical = 16.dp)
        )
    }
}
