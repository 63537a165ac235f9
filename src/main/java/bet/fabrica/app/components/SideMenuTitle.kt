/*
 * Shows the page title in the theme's primaryText colour. A null or empty title draws nothing,
 * leaving the title slot blank.
 */
package bet.fabrica.app.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import bet.fabrica.app.state.ThemeColors

class SideMenuTitle(
    private val pageTitle: State<String?>,
    private val theme: State<ThemeColors>
) {

    @Composable
    operator fun invoke() {
        pageTitle.value?.let { title ->
            if (title.isNotEmpty()) {
                Text(title, color = theme.value.primaryText)
            }
        }
    }

}
