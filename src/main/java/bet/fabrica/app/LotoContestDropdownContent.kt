/*
 * Turns the shared contest list into dropdown menu items, each labelled with the contest number
 * and its datetime formatted by formatDateTimeMin; clicking one stores it as the selected contest
 * and sets the dropdown flag to false.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import bet.fabrica.app.PrinterJava.formatDateTimeMin

internal class LotoContestDropdownContent(
    private val contests: MutableState<List<LotoContest>>,
    private val selectedContest: MutableState<LotoContest?>,
    private val dropdownExtraction: MutableState<Boolean>
) {

    @Composable
    fun ColumnScope.Content() {
        // Reading contests.value here makes the menu recompose whenever the list state is
        // replaced.
        contests.value.forEach { contest ->
            DropdownMenuItem(
                text = { Text(text = "${contest.contest} - ${formatDateTimeMin(contest.datetime)}") },
                onClick = {
                    selectedContest.value = contest
                    dropdownExtraction.value = false
                }
            )
        }
    }
}
