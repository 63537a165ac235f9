/*
 * Draws the status header above the league list. The message is chosen from the error flag and
 * from whether the list is empty. A retry button appears only when loading failed, and a trailing
 * spacer always follows. Retrying launches loadLeagues in the supplied coroutine scope, passing it
 * the shared request flag, token, view model and error flag, so the outcome shows up through those
 * state holders.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bet.fabrica.app.ui.theme.green600
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LeagueItemContent(
    private val leaguesError: MutableState<Boolean>,
    private val leagues: State<List<ResponseLeagueGroup>>,
    private val coroutineScope: CoroutineScope,
    private val selectedSport: State<SportAvailable>,
    private val onRequest: MutableState<Boolean>,
    private val userToken: State<String>,
    private val authViewModel: AuthViewModel,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {

        Text(
            text = when {
                leaguesError.value -> "Não foi possível carregar os campeonatos. Verifique a conexão."
                leagues.value.isEmpty() -> "Nenhum campeonato disponível"
                else -> "Campeonatos disponíveis"
            }
        )

        if (leaguesError.value) {
            Spacer(modifier = Modifier.size(15.dp))
            Button(
                onClick = {
                    coroutineScope.launch {
                        // The selected sport is read when the button is clicked, so a retry always
                        // loads leagues for the sport that is current at that moment.
                        loadLeagues(
                            onRequest,
                            userToken,
                            authViewModel,
                            leaguesError,
                            selectedSport.value
                        )
                    }
                },
                shape = RoundedCornerShape(3.dp),
                colors = ButtonDefaults.buttonColors(containerColor = green600),
            ) { Text("Clique para tentar novamente!") }
        }

        // This spacer is added in every case, so the gap below the header stays the same whether
        // or not the retry button shows.
        Spacer(modifier = Modifier.size(10.dp))
    }
}
