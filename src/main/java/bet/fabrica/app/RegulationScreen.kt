/*
 * Fetches the regulation text for the user's token and operator from a remote API and shows it on
 * a scrollable screen with a print button. The screen reads its auth and printer state from the
 * flows on LocalAuth's model. A LaunchedEffect keyed on the token-loaded flag runs the fetch and
 * stores the result in a remembered state, which both the Text and the print handler read.
 * Printing branches on the printer mode string to one of three printer objects. The sunmi and
 * positivo branches share the model's printerOnWork flag to refuse a click while a print is
 * flagged as running.
 */
package bet.fabrica.app

import android.content.Context
import android.util.Log
import android.widget.Toast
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher and never throws. Any exception, a non-successful response, or a
 * successful one with no body or content, yields a single space.
 */
suspend fun getAppRegulation(token: String, operator: String): String = withContext(Dispatchers.IO) {

    // This initial value is what the function returns whenever the call fails, throws, or returns
    // no content.
    var regulation = " "

    try {

        // The token goes first and the operator second.
        var response = RetrofitClient.apiService.getRegulation(token, operator)

        if (response.isSuccessful) {
            // A successful response with a null body or null content keeps the single space, so
            // the screen shows blank text and the esc/pos branch rejects it as blank.
            regulation = response.body()?.content ?: regulation
        }

    } catch (err: Exception) {
        // When the exception has no message, toString on the null gives the text "null", so the
        // log call itself does not throw.
        Log.d("ValidateToken", err.message.toString())
    }

    return@withContext regulation

}


@Composable
fun RegulationScreen(
    controller: NavController? = null
) {

    var model = LocalAuth.current

    val context = LocalContext.current

    // Only the current value of each collected state is read, both during composition and later
    // inside click handlers.
    var userToken = model.user_token.collectAsState()

    val isTokenLoaded = model.isTokenLoaded.collectAsState()
    val hasPrinterAddress = model.hasPrinterAddress.collectAsState()
    val printerAddress = model.printerAddress.collectAsState()
    val printerMode = model.printerMode.collectAsState()
    val appSettings = model.appSettings.collectAsState()

    val printerJava = PrinterJava()
    // remember keeps this printer object and the helper below across recompositions of the screen.
    val printer = remember { SunmiPrinter(context) }
    val helper = remember { PositivoPrinterHelper(context) }

    // Starts empty, so the print check below is false until a fetch brings the regulation text.
    var regulation = remember { mutableStateOf("") }


    // The effect runs on first composition and again whenever isTokenLoaded changes, so an early
    // fetch made before the token loads is repeated once the flag flips. Leaving the composition
    // cancels the running fetch.
    LaunchedEffect(key1 = isTokenLoaded.value) {

        // The token and operator are read when the effect starts, and the assignment recomposes
        // the Text that shows the regulation.
        regulation.value = getAppRegulation(userToken.value, model.operator.value)

    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 15.dp, vertical = 15.dp)
                .padding(top = 20.dp)
        ) {

            Column(
                modifier = Modifier.fillMaxWidth().padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {


                Text(
                    text = "Regulamento",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                )

                Spacer(modifier = Modifier.size(8.dp))

                // This shows nothing before the fetch finishes and a single space after a failed
                // fetch.
                Text(regulation.value)

                Spacer(modifier = Modifier.size(8.dp))

                Spacer(modifier = Modifier.size(15.dp))

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {

                    // This button only shows a toast and does not use the regulation or the
                    // printer.
                    Button(
                        onClick = {

                            Toast.makeText(
                                context,
                                "Em desenvolvimento",
                                Toast.LENGTH_SHORT
                            ).show()
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(0.dp)
                    ) {

                        Text("Titulo", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)

                    }

                    Spacer(modifier = Modifier.size(15.dp))

                    // Modes are compared as exact strings. Any other value makes this click do
                    // nothing.
                    Button(
                        onClick = {

                            if (printerMode.value == "esc/pos") {

                                // A missing printer address is reported before the regulation is
                                // checked.
                                if (hasPrinterAddress.value) {

                                    // Blank text (nothing loaded, or a failed fetch's single
                                    // space) is not printed.
                                    if(regulation.value.isNotBlank()) {

                                        // This print runs off the main thread in a scope not tied
                                        // to the composition, so it can outlive the screen. It
                                        // reads the regulation again when it runs, not the value
                                        // checked here.
                                        // Like the other modes, nothing is printed before the
                                        // settings have loaded.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            // If the settings are still null when the coroutine
                                            // runs, nothing is printed and no message is shown.
                                            appSettings.value?.let {
                                                printerJava.printRegulation(
                                                    printerAddress.value,
                                                    regulation.value,
                                                    it
                                                )
                                            }
                                        }

                                    }else{
                                        Toast.makeText(
                                            context,
                                            "Não há regulamento para imprimir",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }

                                } else {
                                    Toast.makeText(
                                        context,
                                        "Impressora não selecionada",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            } else if(printerMode.value == "sunmi"){

                                // The flag is read straight from the model at click time, not
                                // through a collected state.
                                if(model.printerOnWork.value){

                                    Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO, AGUARDE",Toast.LENGTH_SHORT).show()

                                    // This returns from the onClick lambda and skips the flag
                                    // update and the print.
                                    return@Button
                                }

                                // The flag is set before the call and cleared after it returns, so
                                // it only blocks clicks that arrive while it is set.
                                model.setPrinterWork(true)

                                // Here the settings are passed as they are, null included, and the
                                // regulation is not checked for blank text.
                                printer.printRegulation(
                                    appSettings.value,
                                    regulation.value
                                )

                                model.setPrinterWork(false)

                            } else if(printerMode.value == "positivo") {

                                // This uses the same busy check as the sunmi branch.
                                if (model.printerOnWork.value) {

                                    Toast.makeText(
                                        context,
                                        "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                                        Toast.LENGTH_SHORT
                                    ).show()

                                    return@Button
                                }

                                model.setPrinterWork(true)

                                // If the settings are null, the print is skipped, but the flag is
                                // still cleared below.
                                appSettings.value?.let {
                                    helper.printRegulation(
                                        it,
                                        regulation.value
                                    )
                                }

                                // This line runs once helper.printRegulation returns, or right
                                // away when the settings were null.
                                model.setPrinterWork(false)

                            }

                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(0.dp)
                    ) {
                        Text("Imprimir", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                    }


                }

            }

        }

    }
}
