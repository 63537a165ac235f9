/*
 * Loads draw results from the backend and shows them as cards, each of which can be shared as an
 * image or sent to a printer. ResultsScreen holds the chosen modality, chosen date and the result
 * list in Compose state, and calls handleSearch, which calls searchResults on the IO dispatcher
 * and writes the answer back into that state. Each card's share button renders ResultShareContent
 * into a bitmap. Its print button goes to handlePrintResult, which picks one of three printer
 * paths from the configured printer mode.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.ColorPending
import bet.fabrica.app.ui.theme.yellow100
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every failure gives the same empty list as a search with no matches: an error status, a null
 * body or any exception. Callers can't tell these cases apart.
 */
suspend fun searchResults(
    token: String, modality: String, date: String, operator: String
): List<ResultItem> {
    // The network call runs on Dispatchers.IO, so the suspending caller can be on the main thread,
    // where ResultsScreen launches it.
    return withContext(Dispatchers.IO) {
        try {
            val request = ResultSearchRequest(
                modality = modality, date = date
            )
            // The operator goes as a separate argument next to the token, and the request body
            // carries only modality and date.
            val response = RetrofitClient.apiService.getResults(
                token,
                operator, request
            )
            if (response.isSuccessful) {
                response.body() ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // The tag reads "ValidateToken" even though this logs a results search failure.
            Log.d("ValidateToken", e.message.toString())
            emptyList()
        }
    }
}

/**
 * Lays out one result for the shared image, not for the screen: a yellow background, larger type
 * than the on-screen card and no buttons. It is drawn only through generateBitmap in the share
 * button's handler.
 */
@Composable
fun ResultShareContent(result: ResultItem, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(color = yellow100)
            .padding(16.dp)
            .fillMaxWidth()
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = result.label,
                fontWeight = FontWeight.SemiBold,
                fontSize = 22.sp,
            )

            Spacer(modifier = Modifier.size(8.dp))

            Text(
                text = result.subtitle,
                fontWeight = FontWeight.Normal,
                fontSize = 20.sp,
                color = Color.Gray
            )

            Spacer(modifier = Modifier.size(8.dp))

            // Adds one row per drawn item, in list order. Each row shows position, result and
            // detail from left to right.
            result.items.forEach {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Absolute.Left,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The position gets the ordinal "º" here. The on-screen row shows the raw
                    // position in ColorPending.
                    Text(
                        text = "${it.position}º",
                        fontSize = 20.sp,
                    )

                    Spacer(modifier = Modifier.size(10.dp))

                    Text(
                        text = it.result,
                        fontSize = 20.sp,
                    )

                    Spacer(modifier = Modifier.size(10.dp))

                    Text(
                        text = it.detail,
                        fontSize = 20.sp,
                        color = Color.Gray
                    )
                }
            }

            // Bottom spacing inside the yellow block, so the last row doesn't touch the image's
            // lower edge.
            Spacer(modifier = Modifier.size(15.dp))
        }
    }
}

/**
 * Dispatches on the printer mode string. Only "esc/pos", "sunmi" and "positivo" are handled; any
 * other mode returns without printing and without a message. It runs on the main thread from the
 * button's click handler. Only the ESC/POS path moves work off that thread.
 */
private fun handlePrintResult(
    printerMode: State<String>,
    hasPrinterAddress: State<Boolean>,
    appSettings: State<AppSettings?>,
    context: Context,
    model: AuthViewModel,
    sunmiPrinter: SunmiPrinter,
    positivoPrinter: PositivoPrinterHelper,
    printerJava: PrinterJava,
    printerDevice: State<String>,
    result: ResultItem,
) {
    // The ESC/POS path needs a chosen Bluetooth printer. If appSettings hasn't loaded yet (null),
    // it returns without a toast, so the tap has no visible effect.
    if (printerMode.value == "esc/pos") {
        // ESC-POS Bluetooth Printers
        if (hasPrinterAddress.value) {
            if(appSettings.value != null) {
                // The address is read once, before the coroutine starts, so the print uses the
                // printer selected at tap time.
                val targetBluetoothMac = printerDevice.value
                // This scope is not tied to the screen, so a started print keeps running after the
                // user leaves ResultsScreen. No busy flag is checked here, so repeated taps can
                // queue several prints.
                CoroutineScope(Dispatchers.IO).launch {
                    printerJava.printResult(
                        targetBluetoothMac,
                        result,
                        appSettings.value!!
                    )
                }
            }
        } else {
            Toast.makeText(
                context,
                "IMPRESSORA NÃO SELECIONADA",
                Toast.LENGTH_LONG
            ).show()
        }
    } else if (printerMode.value == "sunmi") {
        // SUNMI Printers
        if (model.printerOnWork.value) {
            Toast.makeText(
                context,
                "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The flag is set before the call and cleared as soon as printResult returns, so it guards
        // only for as long as that call runs.
        model.setPrinterWork(true)
        sunmiPrinter.printResult(result)
        model.setPrinterWork(false)
    } else if (printerMode.value == "positivo") {
        // Positivo Printers
        if (model.printerOnWork.value) {
            Toast.makeText(
                context,
                "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Same busy-flag handling as the SUNMI path, using the same model flag.
        model.setPrinterWork(true)
        positivoPrinter.printResult(result)
        model.setPrinterWork(false)
    }
}

/**
 * Order matters here. The list is cleared first so old cards vanish at once. onRequest then goes
 * true, which makes ResultsScreen show DialogLoader. It goes back to false only after the results
 * are stored.
 */
suspend fun handleSearch(
    results: MutableState<List<ResultItem>>,
    onRequest: MutableState<Boolean>,
    model: AuthViewModel,
    userToken: State<String>,
    modality: String,
    date: String
) {
    results.value = listOf()
    onRequest.value = true
    // The operator comes from the model at call time. The token comes from the collected state
    // passed in, so both reflect their current values when the search starts.
    results.value = searchResults(
        userToken.value,
        modality,
        date,
        model.operator.value
    )
    onRequest.value = false
}

/**
 * Builds the results screen. A scrolling card list is overlaid at the bottom by a fixed bar with
 * two selectors. Picking in either selector starts a fresh search.
 */
@Composable
fun ResultsScreen(controller: NavController? = null) {
    val coroutineScope = rememberCoroutineScope()
    // The search started by the last pick; a newer pick cancels it, so an older, slower answer
    // never replaces the newer results.
    val searchJob = remember { mutableStateOf<Job?>(null) }

    // DEFINES
    val model = LocalAuth.current
    val context = LocalContext.current
    // Unlike the SUNMI and Positivo helpers, which are remembered, this is built anew on every
    // recomposition. The print handler gets whichever instance the current composition made.
    val printerJava = PrinterJava()
    val sunmiPrinter = remember { SunmiPrinter(context) }
    val positivoPrinter = remember { PositivoPrinterHelper(context) }
    val userToken = model.user_token.collectAsState()
    val appSettings = model.appSettings.collectAsState()
    val isTokenLoaded = model.isTokenLoaded.collectAsState()

    // STATES
    val modalities = remember { mutableStateOf(generateModalities(appSettings.value)) }
    // Index 0 assumes the list is non-empty; an empty list would throw on first composition. The
    // same holds for statuses and dates below.
    val selectedModality = remember { mutableStateOf(modalities.value[0]) }

    val hasPrinterAddress = model.hasPrinterAddress.collectAsState()
    val printerAddress = model.printerAddress.collectAsState()
    val printerMode = model.printerMode.collectAsState()

    val statuses = remember { mutableStateOf(generateStatus()) }
    val selectedStatus = remember { mutableStateOf(statuses.value[0]) }

    val dates = remember { mutableStateOf(generateDateList()) }
    val selectedDate = remember { mutableStateOf(dates.value[0]) }

    val emptyText = remember { mutableStateOf("") }
    val onRequest = remember { mutableStateOf(false) }
    val results = remember { mutableStateOf(listOf<ResultItem>()) }

    // FUNCTIONS

    // when the token is loaded, search for the results
    LaunchedEffect(isTokenLoaded.value) {
        handleSearch(
            results,
            onRequest,
            model,
            userToken,
            selectedModality.value.id,
            selectedDate.value.id
        )
    }

    // The loader is drawn while onRequest is true, which is set and cleared by handleSearch.
    if (onRequest.value) {
        DialogLoader()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 15.dp, vertical = 15.dp)
                .padding(top = 20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // One card per result, in the order the server returned them. An empty list shows no
            // cards and no text.
            results.value.forEach { result ->
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = result.label,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 20.sp,
                    )

                    Spacer(modifier = Modifier.size(8.dp))

                    Text(
                        text = result.subtitle,
                        fontWeight = FontWeight.Normal,
                        fontSize = 18.sp,
                        color = Color.Gray
                    )

                    Spacer(modifier = Modifier.size(8.dp))

                    result.items.forEach {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Absolute.Left,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // On screen the position is shown raw and colored ColorPending, with
                            // no ordinal sign. The shared image adds one.
                            Text(
                                text = it.position,
                                fontSize = 18.sp,
                                color = ColorPending
                            )

                            Spacer(modifier = Modifier.size(10.dp))

                            Text(
                                text = it.result,
                                fontSize = 18.sp,
                            )

                            Spacer(modifier = Modifier.size(10.dp))

                            Text(
                                text = it.detail,
                                fontSize = 18.sp,
                                color = Color.Gray
                            )
                        }
                    }

                    Spacer(modifier = Modifier.size(15.dp))

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The bitmap is rendered from ResultShareContent for this card's result at
                        // click time, then handed to shareBitmap.
                        Button(
                            onClick = {
                                val bitmap = generateBitmap(context) {
                                    ResultShareContent(result)
                                }
                                shareBitmap(context, bitmap)
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(0.dp),
                            content = { Text("Compartilhar") }
                        )

                        Spacer(modifier = Modifier.size(15.dp))

                        // printerAddress is passed as printerDevice, and becomes the Bluetooth
                        // target for the ESC/POS path.
                        Button(
                            onClick = {
                                handlePrintResult(
                                    printerMode,
                                    hasPrinterAddress,
                                    appSettings,
                                    context,
                                    model,
                                    sunmiPrinter,
                                    positivoPrinter,
                                    printerJava,
                                    printerAddress,
                                    result
                                )
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(0.dp),
                            content = { Text("Imprimir") }
                        )
                    }
                }

                Spacer(modifier = Modifier.size(20.dp))
            }

            // Trailing space so the last card can scroll up above the bottom selector bar, which
            // overlays the list.
            Spacer(modifier = Modifier.size(150.dp))
        }

        // Aligned to BottomCenter inside the Box and drawn after the Column, so it sits over the
        // list. Its white background hides the cards scrolling beneath it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .background(Color.White)
                .padding(top = 15.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // lista das opcoes
                    Spacer(modifier = Modifier.size(5.dp))

                    Select(
                        displayLabel = selectedModality.value.label,
                        options = modalities.value, modifierInput = Modifier.weight(1f)
                    ) {
                        // Cancels the previous pick's search before starting a new one, so only
                        // the newest pick writes results. For example, choosing a modality while a
                        // date search is pending drops that search, and the new one uses the new
                        // modality with the current date.
                        searchJob.value?.cancel()
                        searchJob.value = coroutineScope.launch {
                            // The selection is stored inside the coroutine, before the search.
                            // That way the id read right after is the newly picked one.
                            selectedModality.value = it
                            handleSearch(
                                results,
                                onRequest,
                                model,
                                userToken,
                                selectedModality.value.id,
                                selectedDate.value.id
                            )
                        }
                    }

                    Spacer(modifier = Modifier.size(5.dp))

                    Select(
                        displayLabel = selectedDate.value.label ?: "Dia",
                        options = dates.value, modifierInput = Modifier.weight(1f)
                    ) {
                        // Same cancel-and-restart rule as the modality selector, sharing the one
                        // searchJob, so a pick in either selector supersedes a search from the
                        // other.
                        searchJob.value?.cancel()
                        searchJob.value = coroutineScope.launch {
                            selectedDate.value = it
                            handleSearch(
                                results,
                                onRequest,
                                model,
                                userToken,
                                selectedModality.value.id,
                                selectedDate.value.id
                            )
                        }
                    }

                    Spacer(modifier = Modifier.size(5.dp))
                }

                Spacer(modifier = Modifier.size(5.dp))
            }
        }
    }
}
