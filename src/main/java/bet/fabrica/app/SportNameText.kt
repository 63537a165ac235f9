/*
 * Composable slot that shows the sport's name as text at 17sp.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class SportNameText(private val item: SportAvailable) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(text = item.name, fontSize = 17.sp)
    }
}
