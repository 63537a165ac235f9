/*
 * Asks whether to delete the selected client, showing its name; the !! throws if the selection is
 * null.
 */
package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

import bet.fabrica.app.state.ClientItem

@Composable
fun DeleteDialogText(
    selectedClient: MutableState<ClientItem?>
) {
    Text(
        text = "Deseja deletar o cliente: ${selectedClient.value!!.name} ?",
        fontSize = 18.sp
    )
}
