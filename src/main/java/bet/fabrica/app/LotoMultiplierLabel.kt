/*
 * Shows, as row content, how many numbers the selected multiplier carries, followed by a dropdown
 * arrow. With no multiplier selected the count falls back to 0, giving "0 números". The label
 * recomposes whenever selectedMultiplier changes.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class LotoMultiplierLabel(
    private val selectedMultiplier: MutableState<LotoMultiplierItem?>,
) {
    @Composable
    fun RowScope.Content() {
        val displayText = "${selectedMultiplier.value?.numbers ?: 0} números"
        Text(displayText, color = Color.Black, style = MaterialTheme.typography.bodyMedium)
        Icon(Icons.Filled.ArrowDropDown, contentDescription = "Open", modifier = Modifier.size(24.dp))
    }
}
