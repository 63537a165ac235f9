/*
 * Fills an open dropdown column with one menu item per client name, showing each in the
 * titleMedium style.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.CashierReportClientItems(
    clients: MutableState<List<String>>,
    selectedClient: MutableState<String>,
    dropdownClient: MutableState<Boolean>,
) {
    // Picking an item stores that client name in selectedClient and closes the menu by setting
    // dropdownClient to false; duplicate names produce duplicate items.
    clients.value.forEach { client ->
        DropdownMenuItem(
            onClick = {
                selectedClient.value = client
                dropdownClient.value = false
            },
            text = {
                Text(
                    text = client,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        )
    }
}
