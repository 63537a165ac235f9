/*
 * Shows the extraction selector inside a row. With no contests it shows a fixed message. Otherwise
 * it shows the selected contest's date and time, a dropdown arrow, and a menu whose items come
 * from LotoContestDropdownContent. That content gets the same contests, selectedContest and
 * dropdownExtraction states, so any change it makes to them is shown here on recomposition.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import bet.fabrica.app.PrinterJava.formatDateTimeMin

internal class LotoHunchExtractionDropdown(
    private val contests: MutableState<List<LotoContest>>,
    private val selectedContest: MutableState<LotoContest?>,
    private val dropdownExtraction: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        if (contests.value.isEmpty()) {
            Text("Sem extrações", color = Color.Black, style = MaterialTheme.typography.bodyMedium)
        } else {
            // A null selection with a non-empty list shows a fallback label instead of a date.
            val displayText = selectedContest.value?.let { formatDateTimeMin(it.datetime) } ?: "Sem extração"
            Text(displayText, color = Color.Black, style = MaterialTheme.typography.bodyMedium)
            Icon(Icons.Filled.ArrowDropDown, contentDescription = "Voltar", modifier = Modifier.size(24.dp))
            // Dismissal flips dropdownExtraction instead of setting it to false.
            DropdownMenu(expanded = dropdownExtraction.value, onDismissRequest = remember { { dropdownExtraction.value = !dropdownExtraction.value } }) {
                with(LotoContestDropdownContent(contests = contests, selectedContest = selectedContest, dropdownExtraction = dropdownExtraction)) { Content() }
            }
        }
    }
}
