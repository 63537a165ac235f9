/*
 * Loads the betting settings and then the lottery list for the signed-in operator, and lets the
 * seller choose lotteries before going on to modalities. The two suspend helpers call the API on
 * the IO dispatcher and turn any non-success status or exception into null. The composable runs
 * them in order inside one effect. Settings and the selection live in the shared model, while the
 * lotteries and their date stay in local state. A loader shows until both requests return data,
 * and the Next button leads on only once the shared selection holds at least one lottery.
 */
package bet.fabrica.app

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.yellow100
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// acessar dados da api

suspend fun getJbSetting(token:String,operator:String): JbSetting? = withContext(Dispatchers.IO) {
    // Exceptions such as network failures are caught below, so callers only ever get a JbSetting
    // or null.
    try {
        val response = RetrofitClient.apiService.getJbSetting(token,operator)

        if (response.isSuccessful) {
            // body() can itself be null on a successful status, and the caller treats that exactly
            // like a failure.
            return@withContext response.body()
        } else {
            // Trate a resposta não bem-sucedida
            println("Erro na resposta: ${response.errorBody()?.string()}")
            return@withContext null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // The log tag is shared with getJbLotteries, so failures from both requests appear under
        // the same tag.
        Log.d("ModalityPage-GetMod", "${e.message}")
        return@withContext null
    }
}

/**
 * Same pattern as getJbSetting: it runs on the IO dispatcher and yields null on a non-success
 * status, an empty body or any exception.
 */
suspend fun getJbLotteries(token:String,operator:String): JbLotteriesResponse? = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService.getJbLotteries(token,operator)

        if (response.isSuccessful) {
            return@withContext response.body()
        } else {
            // Trate a resposta não bem-sucedida
            println("Erro na resposta: ${response.errorBody()?.string()}")
            return@withContext null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.d("ModalityPage-GetMod", "${e.message}")
        return@withContext null
    }
}

@Composable
fun JbLotteryScreen(controller: NavController? = null) {
    // The model is a shared holder for token, operator, settings and selection, so the selection
    // is read from it rather than kept in this composable.
    val model = LocalAuth.current
    val context = LocalContext.current
    // Lotteries and date are only remembered locally, so they are fetched again whenever this
    // screen enters composition anew.
    val lotteries = remember { mutableStateOf(emptyList<JbLottery>()) }
    val userToken = model.user_token.collectAsState()
    val isTokenLoaded = model.isTokenLoaded.collectAsState()
    val date = remember { mutableStateOf("") }
    val selectedLotteries = model.jbSelectedLotteries.collectAsState()
    val jbSettings = model.jbSettings.collectAsState()
    // Set only after both requests succeed, so the list is never drawn from partial data.
    val loaded = remember { mutableStateOf(false) }

    // Keyed on isTokenLoaded, so the effect restarts when that flag changes and uses whatever
    // token value is current when it runs.
    LaunchedEffect(isTokenLoaded.value) {
        val dataJbSetting = getJbSetting(userToken.value, model.operator.value)
        if (dataJbSetting != null) {
            model.setJbSetting(dataJbSetting)
        } else {
            // Without settings the lotteries are not fetched: the seller is told and taken back.
            Toast.makeText(context, "Não foi possível carregar as configurações", Toast.LENGTH_SHORT).show()
            controller?.popBackStack()
            return@LaunchedEffect
        }

        // Runs only after the settings were stored, which keeps settings ahead of lotteries.
        val dataJbLotteries = getJbLotteries(userToken.value, model.operator.value)
        if (dataJbLotteries != null) {
            lotteries.value = dataJbLotteries.lotteries
            date.value = dataJbLotteries.date
        } else {
            Toast.makeText(context, "Não foi possível carregar as loterias", Toast.LENGTH_SHORT).show()
            controller?.popBackStack()
            return@LaunchedEffect
        }
        // Reached only when both calls returned data; either failure returns early and leaves the
        // loader visible while the back navigation happens.
        loaded.value = true

    }

    // A lottery counts as selected when one with the same lottery and extraction time is in the list
    fun isSelected(selectedLotteries: State<List<JbLottery>>, lottery: JbLottery): Boolean {
        // Only these two fields are compared, so an entry from a fresh fetch still matches a
        // selected one even if its other fields differ.
        return selectedLotteries.value.any {
            it.lottery == lottery.lottery && it.extraction_time == lottery.extraction_time
        }
    }

    if(loaded.value){
        Box(
            modifier = Modifier.fillMaxSize().background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 25.dp, vertical = 15.dp).padding(top = 20.dp),
            ) {
                Text(text = "Data: ${date.value}", fontSize = 18.sp)

                Spacer(modifier = Modifier.size(5.dp))
                // Both the enabled flag and the 0.65 alpha follow the shared selection, and the
                // click handler checks it again before navigating.
                Button(
                    onClick = {
                        if(selectedLotteries.value.isNotEmpty() && controller != null ) {
                            // With a null controller, the default used when none is passed, the
                            // click does nothing.
                            controller?.navigate("jb-modalities")

                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                        .then(if (selectedLotteries.value.isEmpty()) Modifier.alpha(0.65f) else Modifier),
                    enabled = selectedLotteries.value.isNotEmpty(),
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = green600
                    ),
                ) {
                    Text("Próximo")

                }

                Spacer(modifier = Modifier.size(10.dp))

                LazyColumn {
                    // One lazy item is added per lottery, in the order the API returned them,
                    // without explicit keys.
                    for (lottery in lotteries.value) {
                        item {
                            // The click hands the lottery to the model, and the colour is derived
                            // from the shared selection on each recomposition: green500 when
                            // selected, yellow100 otherwise.
                            Button(
                                onClick = {
                                    model.selectJbLottery(lottery)
                                },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(2.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor =  if (isSelected(selectedLotteries, lottery)) green500 else yellow100
                                ),
                                border = BorderStroke(1.dp, Color.DarkGray)
                            ) {
                                Text(text = lottery.label, color = Color.Black)
                            }
                            Spacer(modifier = Modifier.size(8.dp))
                        }
                    }
                }

            }
        }
    }else{
        // Shown during both requests, and also after a failure until the back navigation takes
        // effect.
        AppLoader()
    }


}
