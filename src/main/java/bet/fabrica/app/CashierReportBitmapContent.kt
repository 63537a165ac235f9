/*
 * Renders the share layout for the loaded cashier report; the state must already hold a non-null
 * report, or this throws.
 */
package bet.fabrica.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun CashierReportBitmapContent(cashier: MutableState<CashierReportResponse?>) {
    CasherReportShareContent(cashier = cashier.value!!)
}
