/*
 * Draws the search icon tinted with the theme's primaryText colour. Reading theme.value makes it
 * recompose when the theme state changes.
 */
package bet.fabrica.app.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import bet.fabrica.app.state.ThemeColors

class SideMenuSearchIcon(
    private val theme: State<ThemeColors>
) {

    @Composable
    operator fun invoke() {
        // The content description gives screen readers a label for the icon.
        Icon(
            Icons.Default.Search,
            contentDescription = "Pesquisar pin",
            tint = theme.value.primaryText
        )
    }

}
