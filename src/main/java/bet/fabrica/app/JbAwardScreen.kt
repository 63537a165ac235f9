/*
 * Renders a screen for picking an award within the selected modality and then moving on to the bet
 * amount. It reads all of its state from the composition-local auth model and writes back only
 * through setJbAward. The header shows the modality name and how many hunches are stored. The
 * award list sits below a Continuar button. Tapping an award stores it in the model, and the
 * collected flow triggers a recomposition that highlights that award and enables the button.
 */
package bet.fabrica.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.components.KeyboardItem
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.yellow100

@Composable
fun JbAwardScreen(controller: NavController? = null) {
    // The model comes from a composition local, so whoever hosts this screen must provide
    // LocalAuth.
    val authModel = LocalAuth.current
    val context = LocalContext.current
    // Each collectAsState turns a model flow into Compose State, so any later update to the model
    // recomposes the parts of the screen that read it.
    val user_token = authModel.user_token.collectAsState()
    val isTokenLoaded = authModel.isTokenLoaded.collectAsState()
    val jbHunches = authModel.jbHunches.collectAsState()
    val modality = authModel.jbSelectedModality.collectAsState()
    val award = authModel.jbSelectedAward.collectAsState()

    /**
     * Tratamento das teclas (KeyboardItem) do teclado numérico
     */
    fun handleKeyPress(item: KeyboardItem) {
        // The key is only written to standard output; no model state changes here.
        println(item)
    }

    LaunchedEffect(true) {
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Cabeçalho da tela
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(color = yellow100)
                        .padding(horizontal = 5.dp, vertical = 15.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // When no modality has been selected yet, the fixed label Modalidade takes the
                    // place of the modality name.
                    Text(modality.value?.name ?: "Modalidade", fontSize = 16.sp)
                    // The size of the stored hunch list is shown as-is; for example, three hunches
                    // display "3".
                    Text(jbHunches.value.size.toString(), fontSize = 16.sp)
                }

                // Rodapé da tela
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 0.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Botão para seguir para o valor da aposta
                    Button(
                        onClick = {
                            if (award.value != null)
                                controller?.navigate("jb-bet-amount")
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (award.value != null) Modifier else Modifier.alpha(0.65f)),
                        enabled = award.value != null,
                        shape = RoundedCornerShape(2.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = green600
                        )
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("Continuar")
                            }
                        }
                    }
                    Spacer(modifier = Modifier.size(10.dp))
                    // Lista de prêmios da modalidade selecionada
                    if (modality.value != null) {
                        LazyColumn() {
                            val modal = modality.value!!
                            val awards = modal.awards_group
                            // Each entry of awards_group becomes its own lazy item holding a
                            // button followed by a 5 dp gap, in the order the group holds them.
                            awards.forEach { singleAward ->
                                item {
                                    // Selection is decided by equality with the stored award. For
                                    // example, with three awards where the second was tapped,
                                    // setJbAward stores the second one, the award state updates,
                                    // and on recomposition that button turns green500 while the
                                    // other two stay yellow100. The same update enables Continuar.
                                    Button(
                                        onClick = {
                                            authModel.setJbAward(singleAward)
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(2.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = if (award.value == singleAward) green500 else yellow100
                                        ),
                                        border = BorderStroke(1.dp, color = Color.DarkGray)
                                    ) {
                                        // The text is forced to black so the label stays readable
                                        // on both the yellow and the green container colors.
                                        Text(singleAward.label, color = Color.Black)
                                    }
                                    Spacer(modifier = Modifier.size(5.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
