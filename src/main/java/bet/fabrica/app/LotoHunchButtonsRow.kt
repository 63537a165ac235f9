/*
 * Lays out a flow row of square buttons, one per name in buttons, followed by invisible buttons of
 * the same size. A click on a real button calls handleSelectButton with the selected multiplier,
 * the selection list and that name. Its color comes from buttonColor, which is given the selected
 * and locked lists. All four inputs are MutableState, so a change to any of them recomposes the
 * row.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LotoHunchButtonsRow(
    private val buttons: MutableState<List<String>>,
    private val lockedButtons: MutableState<List<String>>,
    private val selectedButtons: MutableState<List<String>>,
    private val selectedMultiplier: MutableState<LotoMultiplierItem?>,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun FlowRowScope.Content() {
        // Sets both width and height, so buttons are square.
        val buttonSize = 40.dp
        for (buttonName in buttons.value)
            // The click lambda is remembered with buttonName as its key, so a recomposition reuses
            // the same lambda for a name instead of building a new one.
            Button(onClick = remember(buttonName) {
                { handleSelectButton(selectedMultiplier, selectedButtons, buttonName) }
            }, modifier = Modifier.size(buttonSize).padding(2.dp), contentPadding = PaddingValues(0.dp), colors = ButtonDefaults.buttonColors(containerColor = buttonColor(selectedButtons, lockedButtons, buttonName))) {
                Text(
                    text = buttonName,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
            }
        // invisible placeholders, half as many as the real buttons
        for (buttonName in buttons.value.subList(0, buttons.value.size / 2))
            // With 9 names, size / 2 is 4, so the first 4 names get placeholders, and with 1 name
            // there are none. alpha(0f) hides a placeholder, but it still takes up its space in
            // the layout. Its click handler is empty.
            Button(
                onClick = { },
                modifier = Modifier
                    .size(buttonSize)
                    .padding(2.dp)
                    .alpha(0f),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    text = buttonName,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
            }
    }
}
