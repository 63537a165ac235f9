package bet.fabrica.app

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal class LotoHunchBadgedBox(
    private val hunches: State<List<LotoPuleHunch>>
) {
    @Composable
    fun BoxScope.Content() {
        // The count comes from hunchSize on the hunches state and is recomputed on
        // recomposition.
        Badge(
            containerColor = Color.Red,
            contentColor = Color.White
        ) { Text(hunchSize(hunches)) }
    }
}
