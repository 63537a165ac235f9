/*
 * Shows a fixed-height card holding a client picker, backed by three state holders that the caller
 * owns and reads. Picking a client writes its name and flips the dialog flag.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bet.fabrica.app.components.ClientSelectComponent

class BetPuleScreenClientCard(
    private val clients: MutableState<List<String>>,
    private val clientName: MutableState<String>,
    private val showDialogSelectClient: MutableState<Boolean>
) {

    @Composable
    fun Content() {
        Card(
            Modifier
                .fillMaxWidth()
                .height(540.dp)
                .padding(horizontal = 10.dp, vertical = 10.dp),
            RoundedCornerShape(6.dp)
        ) {
            // Reading clients.value here makes the card recompose whenever the caller replaces the
            // list.
            val clientsValue = clients.value

            ClientSelectComponent(onSelectClient = {
                clientName.value = it
                showDialogSelectClient.value = !showDialogSelectClient.value
            }, clients = clientsValue)
        }
    }

}
