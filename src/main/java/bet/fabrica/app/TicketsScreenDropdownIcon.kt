/*
 * Shows the drop-down arrow icon on the tickets screen, called as TicketsScreenDropdownIcon().
 */
package bet.fabrica.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object TicketsScreenDropdownIcon {
    /**
     * With no tint or size given, Icon's defaults and the surrounding content color apply.
     */
    @Composable
    operator fun invoke() {
        // Accessibility services announce the description "ICON" for this arrow.
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "ICON",
        )
    }
}
