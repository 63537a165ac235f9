/*
 * Passes caller-supplied content a Modifier already padded by innerPadding, so the content need
 * not apply that padding itself.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class SideMenuBody(
    private val content: @Composable (Modifier) -> Unit
) {

    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        content(Modifier.padding(innerPadding))
    }

}
