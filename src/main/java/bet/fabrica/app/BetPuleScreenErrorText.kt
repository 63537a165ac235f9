/*
 * Shows the caller-owned error string as a medium title, and recomposes whenever that message
 * changes because its value is read here.
 */
package bet.fabrica.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@JvmInline
value class BetPuleScreenErrorText(val errorMessage: MutableState<String>) {

    @Composable
    fun Content() {
        Text(errorMessage.value, style = MaterialTheme.typography.titleMedium)
    }

}
