/*
 * Fetches a seller cashier report for the chosen client and date range and stores it in cashier,
 * raising onRequest for the whole call.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun loadCashierReport(
    onRequest: MutableState<Boolean>,
    cashier: MutableState<CashierReportResponse?>,
    userToken: State<String>,
    authViewModel: AuthViewModel,
    toDate: MutableState<String>,
    fromDate: MutableState<String>,
    selectedClient: MutableState<String>,
) {
    // Callers can watch this flag to show a loading state until the suspended fetch below returns.
    onRequest.value = true

    // The category is fixed to "bets"; the token, operator and client are read once at call time.
    cashier.value = loadSellerCashierReport(
        userToken.value,
        authViewModel.operator.value,
        selectedClient.value,
        "bets",
        toDate.value,
        fromDate.value
    )

    println(cashier.value)

    onRequest.value = false
}
