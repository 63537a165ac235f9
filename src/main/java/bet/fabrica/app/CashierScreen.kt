/*
 * Shows a betting point's cash summary fetched from the backend and lets the user share it as an
 * image or print it. CashierScreen starts a fetch through loadSellerCashier when the composition
 * starts and again each time the token-loaded flag from LocalAuth changes. It keeps the result in
 * remembered state and hands it to CashierComponent for on-screen display. The same response feeds
 * CasherShareContent, which draws a flat black-on-yellow copy for the shared bitmap, and also
 * feeds the print path chosen by the printer mode string. Money fields arrive as preformatted
 * strings and are shown unchanged; only the ticket count is an integer turned into text.
 */
package bet.fabrica.app

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.state.BetsCashierResponse
import bet.fabrica.app.ui.theme.yellow100
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns the cashier summary, or null in every failure case, so callers treat null as "nothing to
 * show" and never see an exception.
 */
suspend fun loadSellerCashier(token: String, operator: String): BetsCashierResponse? {
    // Moves the blocking network call off the caller's dispatcher, so this can be called from a
    // LaunchedEffect running on the main thread.
    return withContext(Dispatchers.IO) {
        try {

            val response = RetrofitClient.apiService.loadBetsCashier(token, operator)
            // isSuccessful covers HTTP 200 to 299; any other status, such as 401 for a bad token,
            // yields null without reading the error body.
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch (e: Exception) {
            // Logs only the message, under the same tag used for token validation, and then falls
            // through to null.
            Log.d("ValidateToken", e.message.toString())
            null
        }
    }
}

/**
 * Formats the current moment with the device's default locale and time zone as zero-padded day,
 * month, four-digit year and 24-hour time without seconds, so nine past seven in the evening
 * becomes "19:07".
 */
fun getCurrentDateTime(): String {
    val currentDate = Date()
    // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
    // threads.
    val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
    return formatter.format(currentDate)
}

/**
 * Plain, fixed-colour version of the summary meant to be drawn into a bitmap for sharing, so it
 * does not depend on the app theme.
 */
@Composable
fun CasherShareContent(cashier: BetsCashierResponse, modifier: Modifier = Modifier) {

    // The caller's modifier is applied first and the yellow background and 16dp padding are added
    // after it, so the padding lies inside the coloured area.
    Column(
        modifier
            .background(yellow100)
            .padding(16.dp)
            .fillMaxWidth()
    ) {

        Text("Caixa: APOSTA ESPORTIVA", color = Color.Black, fontSize = 20.sp)
        Text("Ponto: ${cashier.username}", color = Color.Black, fontSize = 20.sp)
        // The server's own timestamp string is printed as-is, not the device clock.
        Text(cashier.human_datetime, color = Color.Black, fontSize = 20.sp)

        Spacer(Modifier.height(5.dp))
        HorizontalDivider(thickness = 1.dp, color = Color.Black)
        Spacer(Modifier.height(5.dp))
        Text("Bilhetes:    ${cashier.quantity}", color = Color.Black, fontSize = 20.sp)
        Text("Em aberto:    ${cashier.opened_entries}", color = Color.Black, fontSize = 20.sp)
        Text("Entrada:    ${cashier.entries}", color = Color.Black, fontSize = 20.sp)
        Text("Saida:    ${cashier.outputs}", color = Color.Black, fontSize = 20.sp)
        Text("Comissão:    ${cashier.commission}", color = Color.Black, fontSize = 20.sp)
        Text("Lançamento:    ${cashier.releases}", color = Color.Black, fontSize = 20.sp)

        Spacer(Modifier.height(16.dp))
        Text(
            "Total:    ${cashier.total}",
            color = Color.Black,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(16.dp))

    }
}

/**
 * The default argument holds sample figures, so the component can be composed with no arguments,
 * for example in a preview; real callers pass the loaded response.
 */
@Composable
fun CashierComponent(response: BetsCashierResponse = BetsCashierResponse(
    username = "Cambista",
    quantity = 65,
    opened_entries = "1.481,90",
    entries = "706,00",
    outputs = "446,50",
    commission =  "139,31",
    releases = "200,00",
    total = "1.096,09",
    balance_simple = "8.598,10",
    balance_multiple = "9.920,00",
    limit_simple = "10.000,00",
    limit_multiple = "10.000,00",
    human_datetime = "21/10/2025 13:55:10"
), modifier: Modifier = Modifier ) {

    // Layout is a small header, a bordered block of label and value rows, and a separately
    // bordered total row below it.
    Column(
        modifier.fillMaxWidth(),
    ) {
        // HEADER
        Text(text = "Caixa - Aposta esportiva",
            color = Color.DarkGray,
            style = MaterialTheme.typography.titleMedium)

        Spacer(modifier = Modifier.size(5.dp))
        Text(text = response.human_datetime,
            color = Color.DarkGray,
            style = MaterialTheme.typography.titleSmall)

        Spacer(modifier = Modifier.size(10.dp))
        // The border is drawn before the padding, so the 10dp gap sits between the grey frame and
        // the rows.
        Column(Modifier
            .fillMaxWidth()
            .border(BorderStroke(2.dp, Color.Gray))
            .padding(10.dp)){

            // SpaceBetween pushes the label to the left edge and the value to the right edge of
            // each full-width row, lining up the figures in one column.
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Bilhetes:",
                    style = MaterialTheme.typography.titleMedium)
                Text(text = "${response.quantity}",
                    style = MaterialTheme.typography.titleMedium)
            }

            Spacer(modifier = Modifier.size(8.dp))
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The open-entries row is greyed out, unlike the other rows, so it reads as
                // secondary to the settled amounts.
                Text(text = "Em aberto:",
                    color = Color.Gray,
                    style = MaterialTheme.typography.titleMedium)
                Text(text = response.opened_entries,
                    color = Color.Gray,
                    style = MaterialTheme.typography.titleMedium)
            }

            Spacer(modifier = Modifier.size(8.dp))
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Entrada:",
                    style = MaterialTheme.typography.titleMedium)
                Text(text = response.entries,
                    style = MaterialTheme.typography.titleMedium)
            }

            Spacer(modifier = Modifier.size(8.dp))
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Saida:",
                    style = MaterialTheme.typography.titleMedium)
                Text(text = response.outputs,
                    style = MaterialTheme.typography.titleMedium)
            }

            Spacer(modifier = Modifier.size(8.dp))
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Comissão:",
                    style = MaterialTheme.typography.titleMedium)
                Text(text = response.commission,
                    style = MaterialTheme.typography.titleMedium)
            }

            Spacer(modifier = Modifier.size(8.dp))
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Lançamento:",
                    style = MaterialTheme.typography.titleMedium)
                Text(text = response.releases,
                    style = MaterialTheme.typography.titleMedium)
            }
        }

        Spacer(modifier = Modifier.size(15.dp))
        // The total has its own frame, 15dp below the detail block, so it stands apart from the
        // figures above it.
        Row(
            Modifier
                .fillMaxWidth()
                .border(BorderStroke(2.dp, Color.Gray))
                .padding(10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = "Total:",
                style = MaterialTheme.typography.titleMedium)
            Text(text = response.total,
                style = MaterialTheme.typography.titleMedium)
        }

    }

}


/**
 * controller is nullable so the screen can be composed without navigation; in that case the "VER
 * POR DATA" link does nothing.
 */
@Composable
fun CashierScreen( controller: NavController? = null, modifier: Modifier = Modifier) {

    // LocalAuth supplies the shared model whose flows hold the token, operator and printer
    // settings; collectAsState makes this screen recompose when they change.
    val model = LocalAuth.current
    val context = LocalContext.current
    val userToken = model.user_token.collectAsState()
    model.appSettings.collectAsState()

    var currentDateTime = remember {
        getCurrentDateTime()
    }
    // Used as the restart key of the loading effect below, so the fetch runs again when the token
    // finishes loading.
    val tokenLoaded = model.isTokenLoaded.collectAsState()
    val hasPrinterAddress = model.hasPrinterAddress.collectAsState()
    val printerAddress = model.printerAddress.collectAsState()
    val printerMode = model.printerMode.collectAsState()

    // Stays null until a fetch succeeds, and is set back to null when a later fetch fails, which
    // hides the summary.
    val cashier = remember {
        mutableStateOf<BetsCashierResponse?>(null)
    }

    // True while a fetch is in flight; it drives the loading dialog.
    val onRequest = remember {
        mutableStateOf<Boolean>(false)
    }

    val printerJava = PrinterJava()
    val sunmiPrinter = remember {
        SunmiPrinter(context)
    }

    var positivoHelper = remember {
        PositivoPrinterHelper(context)
    }


    val printerList = remember {
        mutableListOf<Any>()
    }


    // Restarts on each change of tokenLoaded, for example from false to true, cancelling any fetch
    // still running. A change to the token value alone does not restart it.
    LaunchedEffect(tokenLoaded.value) {

        model.setTitle("CAIXA")

        onRequest.value = true
        // The token and operator are read at the moment the effect runs; the operator comes
        // straight from the model's flow rather than from collected state.
        cashier.value = loadSellerCashier(userToken.value, model.operator.value)
        println(cashier.value)
        onRequest.value = false

    }

    // The dialog is composed outside the Box, so it is not part of the scrolling content.
    if(onRequest.value){ DialogLoader() }
    Box(modifier = modifier
        .fillMaxSize()
        .background(Color.White),
    ) {

        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 15.dp, vertical = 15.dp)
                .padding(top = 20.dp),
        ) {

            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Spacer(modifier = Modifier.size(15.dp))

                // Nothing is drawn here until a fetch returns a body.
                cashier.value?.let { cashier ->
                    CashierComponent(cashier)
                }

                Spacer(modifier = Modifier.size(15.dp))

                Row(
                    Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    // Both buttons have weight 1f, so they split the row's width equally around
                    // the 15dp spacer.
                    Button(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(0.dp),
                        onClick = {

                            val bitmap = generateBitmap(context) {
                                // When no summary is loaded, the lambda emits nothing, so the
                                // bitmap is generated from empty content.
                                cashier.value?.let { CasherShareContent(it) }
                            }
                            shareBitmap(context, bitmap)
                        }
                    ) {
                        Text("COMPARTILHAR")
                    }

                    Spacer(modifier = Modifier.size(15.dp))

                    // The printing path is chosen by the printerMode string; any value other than
                    // the three checked ones makes a tap do nothing.
                    Button(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(0.dp),
                        onClick = {

                            if(printerMode.value == "esc/pos") {
                                // Comparing with true also treats a null flag as "no printer
                                // address".
                                if(hasPrinterAddress.value == true) {
                                    if(cashier.value != null) {
                                        // Printing runs on the IO dispatcher so the blocking
                                        // socket work does not stall the UI thread. With an
                                        // address set but no summary loaded, the tap does nothing
                                        // and shows no message.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            printerJava.printCashier(printerAddress.value, cashier.value!!)
                                        }
                                    }
                                } else {
                                    // The message is shown only in the "esc/pos" mode when no
                                    // printer address has been stored.
                                    Toast.makeText(context, "IMPRESSORA NÃO SELECIONADA", Toast.LENGTH_LONG).show()
                                }
                            }

                            else if(printerMode.value == "sunmi") {
                                // The shared printerOnWork flag rejects a second tap while a print
                                // is marked as running; return@Button leaves only this click
                                // lambda.
                                if(model.printerOnWork.value == true) {
                                    Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO, AGUARDE", Toast.LENGTH_SHORT).show()
                                    return@Button
                                }
                                model.setPrinterWork(true)
                                if(cashier.value != null) {

                                }
                                model.setPrinterWork(false)

                            }

                            else if(printerMode.value == "positivo") {

                                if(model.printerOnWork.value == true) {
                                    Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO, AGUARDE", Toast.LENGTH_SHORT).show()
                                    return@Button
                                }
                                model.setPrinterWork(true)
                                if(cashier.value != null) {

                                }
                                model.setPrinterWork(false)

                            }
                        }
                    ) {
                        Text("IMPRIMIR")
                    }

                }

                Spacer(modifier = Modifier.size(20.dp))

                // A clickable Text acting as a link; the safe call means navigation to
                // "report-cashier" only happens when a controller was passed in.
                Text(
                    text = "VER POR DATA",
                    modifier = Modifier.clickable {
                        controller?.navigate("report-cashier")
                    },
                    fontSize = 20.sp,
                    textDecoration = TextDecoration.Underline
                )

            }

        }

    }

}
