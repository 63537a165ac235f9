/*
 * Draws an icon button that copies the clipboard's text into the shared PIN coupon state.
 */
package bet.fabrica.app.components

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

class SideMenuPasteButton(
    private val clipboardManager: ClipboardManager,
    private val pinCoupon: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        // A clipboard with no text yields null, which leaves the current coupon value untouched.
        IconButton(onClick = {
            clipboardManager.getText()?.text?.let {
                pinCoupon.value = it
            }
        }) { SideMenuNavigationPasteIcon() }
    }

}
