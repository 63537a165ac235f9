/*
 * Fetches the JB modalities for the current user and operator and shows them as a list of tappable
 * buttons. getJbModalities makes the network call on the IO dispatcher and turns an error
 * response, a null body or an exception into an empty list. JbModalitiesScreen starts the fetch
 * from an effect keyed on the auth model's token-loaded flag, showing a loader until the first
 * fetch returns. Tapping a modality stores it in the shared auth model and then navigates: a size
 * of "group" opens the group hunch route, and any other size opens the numeric one.
 */
package bet.fabrica.app

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The token and operator are passed unchanged to the API call, and the result is always a list,
 * never null.
 */
suspend fun getJbModalities(token: String, operator: String) : List<JbModality> {
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getJbModalities(token, operator)

            if (response.isSuccessful) {
                response.body() ?: emptyList()
            } else {
                // The error body is written to standard output, while the exception branch below
                // logs to Logcat.
                println("Erro na resposta: ${response.errorBody()?.string()}")
                return@withContext emptyList<JbModality>()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // If the exception has no message, toString on null logs the text "null".
            Log.d("ModalityPage-GetMod", e.message.toString())
            emptyList()
        }
    }
}



@Composable
fun JbModalitiesScreen(controller: NavController? = null) {
    val model = LocalAuth.current
    val context = LocalContext.current
    val availableModalities = remember { mutableStateOf<List<JbModality>>(emptyList()) }
    var modalities by remember { mutableStateOf<List<JbModality>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    // The token is read when the effect runs, and the effect is not keyed on it, so a change to
    // the token alone does not start a new fetch.
    val userToken by model.user_token.collectAsState()
    val isTokenLoaded = model.isTokenLoaded.collectAsState()

    // The effect runs on first composition and again each time isTokenLoaded changes, so each
    // fetch uses whatever token and operator value the model holds at that moment.
    LaunchedEffect(isTokenLoaded.value) {
        modalities = getJbModalities(userToken, model.operator.value)

        // The loaded flag is set even when the list came back empty, so a failed or empty fetch
        // shows an empty list rather than the spinner.
        loaded = true
    }

    if (loaded) {
        Box(
            modifier = Modifier
                .fillMaxSize()
            .background(Color.White)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 25.dp, vertical = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // One item is added for each modality in the loop, with no key, so items are
                // identified by their position.
                LazyColumn {
                    for (modality in modalities) {
                        item {
                            TextButton(
                                onClick = {
                                    model.setSelectedModality(modality)
                                    if(modality.size == "group"){
                                        // With a null controller, such as the default parameter, a
                                        // tap only records the selection and does not navigate.
                                        controller?.navigate("jb-group-hunch")
                                    }else{
                                        controller?.navigate("jb-numeric-hunch")
                                    }

                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(green500)
                            ){
                                Text(
                                    text = modality.name,
                                    color = Color.Black,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }

                            // The spacer is inside the same item as the button, so every button,
                            // including the last, is followed by an 8 dp gap.
                            Spacer(Modifier.size(8.dp))
                        }
                    }
                }
            }
        }
    }else{
        // The loader stays on screen until the first fetch has finished.
        AppLoader()
    }
}
