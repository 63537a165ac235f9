/*
 * Composable that shows a key-value option's label as plain text.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SelectItemLabel(private val item: KeyValueItem) {
    @Composable
    operator fun invoke() {
        Text(text = item.label)
    }
}
