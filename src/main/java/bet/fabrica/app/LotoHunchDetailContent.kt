/*
 * Draws a multiplier picker: a centered bold heading and, once details are loaded, one full-width
 * button for each multiplier in those details. Clicking a button stores that multiplier in the
 * shared selection state and sets dialogSelectMultiplier to false. The label format depends on the
 * details id: three ids show hits and payout multiplier, and all other ids show number count and
 * odds.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LotoHunchDetailContent(
    private val details: MutableState<LotoDetail?>,
    private val selectedMultiplier: MutableState<LotoMultiplierItem>,
    private val dialogSelectMultiplier: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // A centered row with vertical padding holds the heading above the list.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 15.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = "Selecione o multiplicador",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        // While details is null, only the heading is drawn, so no multiplier can be selected.
        if (details.value != null) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth()
            ) {
                val detail = details.value!!
                // Each multiplier becomes its own lazy item, so only the rows on screen are
                // composed.
                detail.multipliers.forEach { multiplier: LotoMultiplierItem ->
                    item {
                        // The click stores the chosen multiplier and clears
                        // dialogSelectMultiplier, the same two steps the contest dropdown takes
                        // for its own selection.
                        TextButton(
                            onClick = {
                                selectedMultiplier.value = multiplier
                                dialogSelectMultiplier.value = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 10.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                when {
                                    // For loto-brasil, sena-brasil and quina-brasil, hits 5 with
                                    // multiplier 20 reads "5 acertos - paga 20x".
                                    listOf("loto-brasil", "sena-brasil", "quina-brasil").contains(
                                        details.value!!.id
                                    ) -> {
                                        Text(
                                            text = "${multiplier.hits} acertos - paga ${multiplier.multiplier}x",
                                            color = Color.Black,
                                            style = MaterialTheme.typography.bodyMedium
                                        )
                                    }

                                    else -> {
                                        // Every other game id shows number count and odds, so
                                        // numbers 3 with multiplier 50 reads "3 números - 1:50".
                                        Text(
                                            text = "${multiplier.numbers} números - 1:${multiplier.multiplier}",
                                            color = Color.Black,
                                            style = MaterialTheme.typography.bodyMedium
                                        )
                                    }
                                }
                            }
                        }

                    }
                }
            }

        }
    }
}
