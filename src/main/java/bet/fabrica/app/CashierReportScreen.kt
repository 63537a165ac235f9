/*
 * Shows a cashier report screen that fetches period totals from the API and lets the user filter
 * by client and date range, share the result as an image or send it to one of three printer kinds.
 * loadSellerCashierReport does the network call off the main thread and returns null on any
 * failure. CashierReportScreen holds the filters and the last response in Compose state, loads
 * once when the token flag changes and again on each "Pesquisar" press. The response then feeds
 * three outputs: the on-screen summary, CasherReportShareContent rendered into a bitmap for
 * sharing, and the printer branch chosen by printerMode.
 */
package bet.fabrica.app

import android.app.DatePickerDialog
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.yellow100
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * Note the parameter order is to before from, and callers pass toDate then fromDate positionally,
 * so swapping either side mixes up the range. module is sent as the request's option field.
 */
suspend fun loadSellerCashierReport(
    token: String,
    operator: String,
    client: String,
    module: String,
    to: String,
    from: String
): CashierReportResponse? {
    // The request runs on the IO dispatcher, so callers on the main thread only suspend and the UI
    // keeps drawing.
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getCashierReport(
                token,
                operator,
                CashierReportRequest(client = client, from = from, option = module, to = to)
            )
            // A non-2xx status yields null instead of throwing, so callers see HTTP errors and a
            // missing body the same way.
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch(ex: Exception) {
            // Any exception, network or parsing, is logged and turned into null. Callers cannot
            // tell a failed request from an empty answer.
            Log.d("ValidateToken", ex.message.toString())
            null
        }
    }
}


/**
 * Lays out the report on a yellow background with fixed black text so it looks the same whatever
 * the app theme is. It is passed as content to generateBitmap for sharing, not shown in the screen
 * tree.
 */
@Composable
fun CasherReportShareContent(
    cashier: CashierReportResponse,
    modifier: Modifier = Modifier
) {

    Column(
        modifier = modifier
            .background(yellow100)
            .padding(16.dp)
            .fillMaxWidth(),
    ) {

        // Header lines echo the server's own option, username and display dates, not the screen's
        // filter values.
        Text(
            text = "Caixa: ${cashier.option}",
            modifier = Modifier,
            fontSize = 20.sp,
            color = Color.Black
        )
        Text(
            text = "Ponto: ${cashier.username}",
            modifier = Modifier,
            fontSize = 20.sp,
            color = Color.Black
        )
        Text(
            text = "De: ${cashier.from_display}",
            modifier = Modifier,
            fontSize = 20.sp,
            color = Color.Black
        )
        Text(
            text = "Até: ${cashier.to_display}",
            modifier = Modifier,
            fontSize = 20.sp,
            color = Color.Black
        )
        Spacer(Modifier.height(5.dp))
        HorizontalDivider(
            thickness = 1.dp,
            color = Color.Black
        )
        Spacer(modifier = Modifier.height(5.dp))

        // Each amount is converted to Float before formatCurrency, so very large or finely
        // fractional values may lose precision in the shared image.
        Text(
            text = "Entrada:    ${formatCurrency(cashier.entries.toFloat())}",
            modifier = Modifier,
            fontSize = 20.sp,
            color = Color.Black
        )
        Text(
            text = "Saida:    ${formatCurrency(cashier.outputs.toFloat())}",
            modifier = Modifier,
            fontSize = 20.sp,
            color = Color.Black
        )
        Text(
            text = "Comissão:    ${formatCurrency(cashier.comission.toFloat())}",
            modifier = Modifier,
            fontSize = 20.sp,
            color = Color.Black
        )
        Text(
            text = "Lançamento:    ${formatCurrency(cashier.release.toFloat())}",
            modifier = Modifier,
            fontSize = 20.sp,
            color = Color.Black
        )
        Spacer(Modifier.height(16.dp))
        // Total is set apart by extra spacing and semi-bold weight. It is the server's value and
        // is not computed from the four lines above.
        Text(
            text = "Total:    ${formatCurrency(cashier.total.toFloat())}",
            modifier = Modifier,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color.Black
        )
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Keeps all filter and result state locally. Only token, settings and printer details come from
 * the LocalAuth model as collected flows, so changes there recompose this screen.
 */
@Composable
fun CashierReportScreen(controller: NavController? = null, modifier: Modifier = Modifier) {

    // Calendar is read afresh on every recomposition. The date states below use it only on first
    // composition, since remember keeps their initial values.
    val calendar = Calendar.getInstance()
    val model = LocalAuth.current
    val context = LocalContext.current
    val userToken by model.user_token.collectAsState()
    val appSettings by model.appSettings.collectAsState()
    val isTokenLoaded by model.isTokenLoaded.collectAsState()
    val hasPrinterAddress by model.hasPrinterAddress.collectAsState()
    val printerAddress by model.printerAddress.collectAsState()
    val printerMode by model.printerMode.collectAsState()
    // Null until a load succeeds; a failed load writes null again, which hides the report block.
    var cashier by remember { mutableStateOf<CashierReportResponse?>(null) }
    // While true, DialogLoader is shown over the screen; both load paths set it before the request
    // and clear it after.
    var onRequest by remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    var dropdownClient by remember { mutableStateOf(false) }
    // Created anew on each recomposition, unlike the Sunmi and Positivo helpers, which are
    // remembered and keep one instance per screen.
    val printerJava = PrinterJava()
    val printer = remember { SunmiPrinter(context) }
    val helper = remember { PositivoPrinterHelper(context) }
    val clientList = remember { mutableListOf<String>() }
    val clients = remember { mutableStateOf<List<String>>(emptyList()) }
    // Two forms of each date are kept: day/month/year for display and year-month-day for the API.
    // Calendar.MONTH is zero-based, hence the +1.
    var fromDateDisplay by remember {
        mutableStateOf(
            String.format(
                "%02d/%02d/%04d",
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR)
            )
        )
    }
    // API form of the start date, defaulting to today, so the first load covers a single day.
    var fromDate by remember {
        mutableStateOf(
            String.format(
                "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        )
    }
    val fromDatePickerVisible = remember { mutableStateOf(false) }
    var toDateDisplay by remember {
        mutableStateOf(
            String.format(
                "%02d/%02d/%04d",
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR)
            )
        )
    }
    var toDate by remember {
        mutableStateOf(
            String.format(
                "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        )
    }
    val toDatePickerVisible = remember { mutableStateOf(false) }
    var selectedClient by remember { mutableStateOf("Todos") }
    val coroutineScope = rememberCoroutineScope()


    LaunchedEffect(isTokenLoaded) {
        model.setTitle("RELATÓRIO")
        onRequest = true
        // Client names are loaded before the report, so the dropdown fills even if the report
        // request fails.
        clients.value = getClientNames(userToken, model.operator.value)
        cashier = loadSellerCashierReport(
            userToken,
            model.operator.value,
            "Todos",
            "bets",
            toDate,
            fromDate
        )
        // The result, null included, is written to standard output before the loader is hidden.
        println(cashier)
        onRequest = false
    }

    // Because the loader follows onRequest, a load that never returns leaves it on screen.
    if (onRequest) {
        DialogLoader()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(15.dp)
                .padding(top = 20.dp)
        ) {

            Box {
                // The field is disabled and read-only, so taps on it do nothing. Only the trailing
                // icon opens the menu.
                OutlinedTextField(
                    value = selectedClient,
                    onValueChange = {},
                    enabled = false,
                    readOnly = true,
                    label = { Text("Cliente") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp),
                    trailingIcon = {
                        IconButton(onClick = { dropdownClient = true }) {
                            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                        }
                    }
                )
                DropdownMenu(
                    expanded = dropdownClient,
                    onDismissRequest = { dropdownClient = false }
                ) {
                    // Picking an entry only changes selectedClient; no request is sent until
                    // "Pesquisar" is pressed.
                    clients.value.forEach { client ->
                        DropdownMenuItem(
                            text = { Text(client) },
                            onClick = {
                                selectedClient = client
                                dropdownClient = false
                            }
                        )
                    }
                }
            }


            // The "Até" field holds the end date. Its picker sets both the display and API strings
            // together, so they stay in step.
            OutlinedTextField(
                value = toDateDisplay,
                onValueChange = {},
                enabled = false,
                readOnly = true,
                label = { Text("Até") },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                trailingIcon = {
                    IconButton(onClick = {
                        DatePickerDialog(
                            context,
                            { _, y, m, d ->
                                toDateDisplay =
                                    String.format("%02d", d) + "/" + String.format("%02d", m + 1) + "/" + y
                                // DatePickerDialog months are zero-based. For d=5 and m=2 the
                                // display becomes "05/03/" followed by y, and the API value
                                // becomes y then "-03-05". The display year is not padded, unlike
                                // the initial %04d form.
                                toDate = String.format("%04d-%02d-%02d", y, m + 1, d)
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                        ).show()
                    }) {
                        // The picker always opens at today's date, not at the date picked before.
                        Icon(Icons.Default.DateRange, contentDescription = null)
                    }
                }
            )

            // The "De" field holds the start date. Nothing here checks that it falls on or before
            // the end date; the range is sent as chosen.
            OutlinedTextField(
                value = fromDateDisplay,
                onValueChange = {},
                enabled = false,
                readOnly = true,
                label = { Text("De") },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                trailingIcon = {
                    IconButton(onClick = {
                        DatePickerDialog(
                            context,
                            { _, y, m, d ->
                                fromDateDisplay =
                                    String.format("%02d", d) + "/" + String.format("%02d", m + 1) + "/" + y
                                // Same conversion as the end date: zero-based month plus one,
                                // padded to two digits, in year-month-day order.
                                fromDate = String.format("%04d-%02d-%02d", y, m + 1, d)
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                        ).show()
                    }) {
                        Icon(Icons.Default.DateRange, contentDescription = null)
                    }
                }
            )

            // Unlike the first load, this one sends the chosen client. The coroutine belongs to
            // rememberCoroutineScope, so it is cancelled when the screen leaves composition.
            Button(
                onClick = {
                    coroutineScope.launch {
                        onRequest = true
                        // The previous result is replaced only when the call returns, so the old
                        // report stays visible, under the loader, until then.
                        cashier = loadSellerCashierReport(
                            userToken,
                            model.operator.value,
                            selectedClient,
                            "bets",
                            toDate,
                            fromDate
                        )
                        onRequest = false
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = green600), shape = RoundedCornerShape(
                    0.dp
                ), modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp)
            ) { Text("Pesquisar") }


            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.size(15.dp))

                // The whole summary is drawn only for a non-null result, so an empty or failed
                // load shows no report and no message.
                cashier?.let { data ->
                    Text(
                        text = "Relatório - Aposta Esportiva",
                        style = MaterialTheme.typography.titleMedium,
                        color = Color.DarkGray
                    )
                    Spacer(Modifier.size(15.dp))

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(2.dp, Color.Gray)
                            .padding(10.dp),
                    ) {

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text("Bilhetes:")
                            // The ticket count is shown here, but CasherReportShareContent leaves
                            // it out.
                            Text(data.quantity.toString())
                        }
                        Spacer(Modifier.size(8.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text("Entrada:")
                            Text(formatCurrency(data.entries.toFloat()))
                        }
                        Spacer(Modifier.size(8.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text("Saida:")
                            Text(formatCurrency(data.outputs.toFloat()))
                        }
                        Spacer(Modifier.size(8.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text("Comissão:")
                            Text(formatCurrency(data.comission.toFloat()))
                        }
                        Spacer(Modifier.size(8.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text("Lançamento:")
                            Text(formatCurrency(data.release.toFloat()))
                        }
                    }
                    Spacer(Modifier.size(15.dp))
                    // Total is boxed on its own, apart from the other lines, and comes from the
                    // response as is.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(2.dp, Color.Gray)
                            .padding(10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text("Total:")
                        Text(formatCurrency(data.total.toFloat()))
                    }
                }
                Spacer(Modifier.size(15.dp))
                Row {
                    // Share and print stay enabled even with no result. When cashier is null, the
                    // bitmap content lambda draws nothing, so an empty image is still passed to
                    // shareBitmap.
                    Button(
                        modifier = Modifier.weight(1f),
                        onClick = {
                            shareBitmap(
                                context, generateBitmap(context) {
                                    // The lambda runs when generateBitmap renders it, so it reads
                                    // cashier at that moment.
                                    cashier?.let { CasherReportShareContent(it) }
                                })
                        }, shape = RoundedCornerShape(
                            0.dp
                        )
                    ) {
                        Text("Compartilhar")
                    }
                    Spacer(Modifier.size(15.dp))
                    // printerMode picks the device path from three exact strings, "esc/pos",
                    // "sunmi" and "positivo". Any other value makes the button do nothing.
                    Button(
                        modifier = Modifier.weight(1f),
                        onClick = {
                            if (printerMode == "esc/pos") {
                                // The ESC/POS path needs a stored printer address. Without one it
                                // shows a toast and prints nothing.
                                if (hasPrinterAddress) {
                                    if (cashier != null) {
                                        // Printing runs in a new IO-bound CoroutineScope not tied
                                        // to the screen, so it can continue after navigation. The
                                        // !! is needed because a delegated var cannot be
                                        // smart-cast, even after the null check.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            // This path does not touch the printerOnWork flag, so
                                            // repeated taps can start overlapping print jobs.
                                            printerJava.printCashierPeriod(printerAddress,cashier!!)
                                        }
                                    }
                                } else {
                                    Toast.makeText(
                                        context,
                                        "IMPRESSORA NÃO SELECIONADA",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else if (printerMode == "sunmi") {
                                // The shared printerOnWork flag blocks a second Sunmi job while
                                // one is marked running; the tap only shows a toast.
                                if (model.printerOnWork.value) {
                                    Toast.makeText(
                                        context,
                                        "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // Leaves the click handler at once, so the flag is not cleared
                                    // by this tap.
                                    return@Button;
                                }
                                // The flag is set, the print call is made on the main thread, then
                                // the flag is cleared. It covers only the time this call takes to
                                // return.
                                model.setPrinterWork(true)
                                if (cashier != null) {
                                    printer.printCashierPeriod(cashier!!)
                                }
                                model.setPrinterWork(false)
                            } else if (printerMode == "positivo") {
                                // The Positivo path uses the same guard as Sunmi, through the same
                                // printerOnWork flag.
                                if (model.printerOnWork.value) {
                                    Toast.makeText(
                                        context,
                                        "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return@Button;
                                }
                                // As with Sunmi, the flag stays set only while
                                // helper.printCashierPeriod runs here on the main thread. A null
                                // report leaves the flag set then cleared with nothing printed.
                                model.setPrinterWork(true)
                                if (cashier != null) {
                                    helper.printCashierPeriod(cashier!!)
                                }
                                model.setPrinterWork(false)
                            }
                        }, shape = RoundedCornerShape(
                            0.dp
                        )
                    ) {
                        Text("Imprimir")
                    }
                }
            }
        }
    }
}
