/*
 * Fetches one loto ticket by numeric id from the API and shows it on a Compose screen with a
 * bottom bar for going home, opening a send menu and printing. LotoTicketScreen waits until the
 * auth view model reports the token as loaded, then calls getLotoTicket on the IO dispatcher and
 * stores the result in local state. The ticket is drawn only after that result arrives and app
 * settings are present; until then a loader is shown. Printing goes to one of three printer back
 * ends, chosen by the printerMode string. LotoTicketShareContent draws a similar layout from a
 * ticket passed in, adding an optional logo and a settings footer.
 */
package bet.fabrica.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.yellow100
import bet.fabrica.app.PrinterJava.formatDateTimeMin
import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.rememberCaptureController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the request on Dispatchers.IO, so callers can await it from a coroutine without blocking
 * the UI thread. A non-2xx response prints its error body to stdout and yields null. Any exception
 * is printed and logged under the ModalityPage-GetMod tag and also yields null. On success it
 * returns response.body(), which Retrofit can itself return as null, so null does not always mean
 * an HTTP failure.
 */
suspend fun getLotoTicket(token: String, id: Int, operator: String): LotoTicket? {
    return withContext(Dispatchers.IO) {
        try {
            // The ticket id travels wrapped in a LotoShowTicket body, while the token and the
            // operator are passed as separate arguments to the service method.
            val response = RetrofitClient.apiService.getLotoTicket(token, operator, LotoShowTicket(id))

            if (response.isSuccessful) {
                response.body()
            } else {
                println("Erro na resposta: ${response.errorBody()?.string()}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ModalityPage-GetMod", e.message.toString())
            null
        }
    }
}

/**
 * Stateless layout built only from its parameters. Unlike the screen below, its total comes from
 * ticket.bet_amount as stored rather than from summing the hunches. If the two disagree, say
 * hunches of 2.00 and 3.50 on a ticket whose bet_amount is 5.00, this layout shows 5.00 while the
 * screen shows 5.50.
 */
@Composable
fun LotoTicketShareContent(
    bitmap: Bitmap?,
    settings: AppSettings,
    ticket: LotoTicket,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .background(yellow100)
            .padding(16.dp)
            .fillMaxWidth()
    ) {
        // The logo row and its 5dp spacer appear only when a bitmap is given, so a null bitmap
        // starts the layout directly at the coupon line.
        if (bitmap != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "logo",
                    modifier = Modifier
                        .padding(15.dp)
                        .fillMaxWidth()
                )
            }
            Spacer(modifier = Modifier.size(5.dp))
        }

        Text("Bilhete: ${ticket.coupon}", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.size(3.dp))

        Text("Emitido: ${formatDateTimeMin(ticket.created_at)}")
        Spacer(modifier = Modifier.size(3.dp))

        Text("Ponto: ${ticket.seller_name}")
        Spacer(modifier = Modifier.size(3.dp))

        Text("Cliente: ${ticket.client_name}")
        Spacer(modifier = Modifier.size(3.dp))

        Text("Situação: ${ticket.status_label}")
        Spacer(modifier = Modifier.size(10.dp))

        HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
        Spacer(modifier = Modifier.size(10.dp))

        Text("${ticket.lottery}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.size(10.dp))

        // Each hunch gets its own block, opened by a divider. Its selections are joined with two
        // spaces, so the selections 05, 12 and 33 print as "05  12  33".
        for(hunch in ticket.hunches) {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
                Spacer(modifier = Modifier.size(8.dp))

                Text("Concurso: ${hunch.contest}", style = MaterialTheme.typography.bodyLarge)
                Spacer(modifier = Modifier.size(3.dp))

                Text("Extração: ${formatDateTimeMin(hunch.contest_datetime)}", style = MaterialTheme.typography.bodyLarge)
                Spacer(modifier = Modifier.size(3.dp))

                Text("${hunch.selections.joinToString("  ")}", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                // The per-hunch amount is converted to Float before formatting, as is the ticket
                // total below.
                Text("Valor: R$ ${formatCurrency(hunch.bet_amount.toFloat())}", style = MaterialTheme.typography.bodyLarge)

                Spacer(modifier = Modifier.size(8.dp))
            }
        }

        HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
        Spacer(modifier = Modifier.size(8.dp))

        Text("TOTAL: R$ ${formatCurrency(ticket.bet_amount.toFloat())}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.size(6.dp))

        // The footer is shown only when it is longer than five characters. An empty footer, or one
        // such as "Ok", is skipped, while "Obrigado" (8 characters) is printed below an extra 10dp
        // gap.
        if(settings.loto_footer.length > 5) {
            Spacer(modifier = Modifier.size(10.dp))
            Text("${settings.loto_footer}", fontSize = 14.sp)
        }
        
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Screen for one ticket, whose id arrives as the identifier string and is parsed with toInt. It
 * reads the token, operator, printer configuration, settings and logo from the auth view model
 * supplied through LocalAuth.
 */
@Composable
fun LotoTicketScreen(controller: NavController? = null, identifier: String? = null) {
    val authViewModel = LocalAuth.current
    val context = LocalContext.current
    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()
    val captureView = LocalView.current

    val captureController = rememberCaptureController()
    // PrinterJava is created without remember, so each recomposition builds a new instance. The
    // Sunmi and Positivo helpers are remembered, so each is built once for this composition with
    // the current context.
    val printerJava = PrinterJava()
    val printer = remember { SunmiPrinter(context) }
    val helper = remember { PositivoPrinterHelper(context) }

    // Each collectAsState turns a view-model stream into Compose state, so a change in settings,
    // token or printer choice recomposes the screen. A null appSettings value keeps the loader on
    // screen even after the ticket has loaded.
    val appSettings = authViewModel.appSettings.collectAsState()
    val lotoTicketId = authViewModel.lotoTicketId.collectAsState()
    val userToken = authViewModel.user_token.collectAsState()
    val isTokenLoaded = authViewModel.isTokenLoaded.collectAsState()
    val hasPrinterAddress = authViewModel.hasPrinterAddress.collectAsState()
    val printerAddress = authViewModel.printerAddress.collectAsState()
    val printerMode = authViewModel.printerMode.collectAsState()
    val appLogoBitmap = authViewModel.appLogoBitmap.collectAsState()

    // Local screen state: the fetched ticket, a flag set once the fetch succeeds, whether the send
    // menu is open, and an image that opens the preview dialog while it is non-null.
    val ticket = remember { mutableStateOf<LotoTicket?>(value = null) }
    val loaded = remember { mutableStateOf(false) }
    val dropdownSendTicket = remember { mutableStateOf(false) }
    val ticketBitmap = remember { mutableStateOf<ImageBitmap?>(value = null) }

    // Sum of the bet amounts of all hunches of the loaded ticket
    fun totalBet(): Double {
        // Adds up every hunch's bet_amount as Double. With no ticket, or no hunches, the result is
        // 0.0. Hunches of 2.0 and 3.5 give 5.5.
        var total = 0.0
        ticket.value?.hunches?.forEach { hunch ->
            total += hunch.bet_amount.toDouble()
        }
        return total
    }

    // Sends the ticket URL as plain text through the system chooser titled "Compartilhar via". It
    // is handed to the dropdown content as a function reference. If the ticket is still null, the
    // extra text is null.
    fun shareTicketLink(context: Context, ticket: MutableState<LotoTicket?>) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, ticket.value?.ticket_url)
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, "Compartilhar via")
        context.startActivity(shareIntent)
    }

    // Only "esc/pos", "sunmi" and "positivo" are handled; any other printerMode value makes a tap
    // do nothing. The esc/pos path needs a selected printer address and non-null settings. It then
    // launches the print on a new IO CoroutineScope that is not tied to this composition, and
    // returns at once without touching printerOnWork.
    fun handlePrintTicket(ticket: LotoTicket) {
        if (printerMode.value == "esc/pos") {
            if (!hasPrinterAddress.value) {
                Toast.makeText(context, "IMPRESSORA NÃO SELECIONADA", Toast.LENGTH_LONG).show()
                return
            }

            if(appSettings.value == null) {
                return
            }

            CoroutineScope(Dispatchers.IO).launch {
                printerJava.printLotoTicket(printerAddress.value, ticket, appSettings.value!!)
            }
        } else if (printerMode.value == "sunmi") {
            // For the Sunmi path the printerOnWork flag is checked so a second tap gets a toast
            // instead of a print. The flag is set before the print call, which runs on the calling
            // thread, and is cleared as soon as that call returns. Missing settings skip the print
            // but still set and clear the flag.
            if (authViewModel.printerOnWork.value) {
                Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO, AGUARDE", Toast.LENGTH_SHORT).show()
                return
            }

            authViewModel.setPrinterWork(true)
            if(appSettings.value != null) { printer.printLotoTicket(ticket, appSettings.value!!) }
            authViewModel.setPrinterWork(false)
        } else if (printerMode.value == "positivo") {
            // The Positivo path follows the same flag rules as the Sunmi path, using the
            // remembered helper instead.
            if (authViewModel.printerOnWork.value) {
                Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO, AGUARDE", Toast.LENGTH_SHORT).show()
                return
            }

            authViewModel.setPrinterWork(true)
            if(appSettings.value != null) { helper.printLotoTicket(ticket, appSettings.value!!) }
            authViewModel.setPrinterWork(false)
        }
    }

    LaunchedEffect(isTokenLoaded.value) {
        // The fetch waits for the stored token; the effect runs again once it is loaded.
        if (!isTokenLoaded.value) return@LaunchedEffect
        // With no identifier there is nothing to fetch, so the screen sends the user back to home.
        if(identifier == null) {
            controller?.navigate("home")
            return@LaunchedEffect
        }

        // A non-numeric identifier makes toInt throw NumberFormatException here, before any
        // request is made, and nothing in this effect catches it.
        val data = getLotoTicket(userToken.value, identifier.toInt(), authViewModel.operator.value)

        // Any fetch failure also returns to home. On success, the ticket is stored before loaded
        // is set, so the first render that passes the gate already has data.
        if(data == null) {
            controller?.navigate("home")
        } else {
            ticket.value    = data
            loaded.value    = true
        }
    }

    // Both the fetched ticket and the settings must be present; otherwise the else branch keeps
    // AppLoader on screen.
    if(loaded.value && appSettings.value != null) {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(yellow100), contentAlignment = Alignment.TopStart
        ) {

            // The dialog has an empty onDismissRequest, so a back press or a tap outside does not
            // close it. Only the button closes it, by clearing ticketBitmap.
            if(ticketBitmap.value != null) {
                Dialog(
                    onDismissRequest = {}
                ) {
                    Column(
                        modifier = Modifier
                            .background(Color.LightGray)
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Preview of Ticket image \uD83D\uDC47",
                        )
                        Spacer(modifier = Modifier.size(16.dp))
                        Image(
                            bitmap = ticketBitmap.value!!,
                            "Preview of ticket"
                        )
                        Spacer(modifier = Modifier.size(4.dp))
                        Button(onClick = { ticketBitmap.value = null }) {
                            Text(text = "close  preview")
                        }
                    }
                }
            }

            // This column scrolls and is bound to captureController through capturable. Compared
            // with LotoTicketShareContent it has no logo and no footer, and it uses the summed
            // total.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 25.dp, vertical = 15.dp)
                    .padding(top = 20.dp)
                    .verticalScroll(rememberScrollState())
                    .capturable(captureController)
            ) {
                // After the loaded gate this check always passes, but it keeps the !! dereferences
                // below from running on a null ticket.
                if(ticket.value != null) {
                    Text("Bilhete: ${ticket.value!!.coupon}", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.size(3.dp))

                    Text("Emitido: ${formatDateTimeMin(ticket.value!!.created_at)}")
                    Spacer(modifier = Modifier.size(3.dp))

                    Text("Ponto: ${ticket.value!!.seller_name}")
                    Spacer(modifier = Modifier.size(3.dp))

                    Text("Cliente: ${ticket.value!!.client_name}")
                    Spacer(modifier = Modifier.size(3.dp))

                    Text("Situação: ${ticket.value!!.status_label}")
                    Spacer(modifier = Modifier.size(10.dp))

                    HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
                    Spacer(modifier = Modifier.size(10.dp))

                    Text("${ticket.value!!.lottery}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.size(10.dp))

                    for(hunch in ticket.value!!.hunches) {
                        Column(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
                            Spacer(modifier = Modifier.size(8.dp))

                            Text("Concurso: ${hunch.contest}", style = MaterialTheme.typography.bodyLarge)
                            Spacer(modifier = Modifier.size(3.dp))

                            Text("Extração: ${formatDateTimeMin(hunch.contest_datetime)}", style = MaterialTheme.typography.bodyLarge)
                            Spacer(modifier = Modifier.size(3.dp))

                            Text("${hunch.selections.joinToString("  ")}", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                            Text("Valor: R$ ${formatCurrency(hunch.bet_amount.toFloat())}", style = MaterialTheme.typography.bodyLarge)

                            Spacer(modifier = Modifier.size(8.dp))
                        }
                    }

                    HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
                    Spacer(modifier = Modifier.size(8.dp))

                    // The total is recomputed from the hunches through totalBet, not read from
                    // ticket.bet_amount.
                    Text("TOTAL: R$ ${formatCurrency(totalBet())}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.size(6.dp))
                }

                // The 120dp tail lets the last lines scroll clear of the 60dp bottom bar, which
                // overlaps this column inside the Box.
                Spacer(modifier = Modifier.size(120.dp))
            }

            //
            // Navigation
            //
            Row(
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each of the three bottom buttons has weight 1f, so they split the width evenly.
                Row(
                    modifier = Modifier
                        .background(green500)
                        .height(60.dp)
                        .weight(1f)
                        .clickable { controller?.navigate("home") },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "INICIO",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                // A tap only opens the menu. Because onDismissRequest flips the flag while the
                // menu is open, any dismiss closes it.
                Row(
                    modifier = Modifier
                        .background(Color.Blue)
                        .height(60.dp)
                        .weight(1f)
                        .clickable { dropdownSendTicket.value = true },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("ENVIAR", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)

                    // The menu items come from LotoTicketScreenDropdownContent, which receives the
                    // settings, logo and ticket state together with shareTicketLink.
                    DropdownMenu(
                        expanded = dropdownSendTicket.value,
                        onDismissRequest = { dropdownSendTicket.value = !dropdownSendTicket.value },
                        content = {
                            LotoTicketScreenDropdownContent(context, appSettings, appLogoBitmap, ticket, ::shareTicketLink)(this)
                        }
                    )
                }

                Row(
                    modifier = Modifier
                        .background(green500)
                        .height(60.dp)
                        .weight(1f)
                        .clickable {
                            // A tap before a ticket exists is ignored; otherwise the print is sent
                            // through handlePrintTicket for the current printerMode.
                            if(ticket.value == null) { return@clickable }
                            handlePrintTicket(ticket.value!!)
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("IMPRIMIR", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                }
            }

        }
    } else {
        // The loader is shown while the token or the fetch is pending, or while settings are null.
        // A failed fetch leaves this screen for home instead.
        AppLoader()
    }
}
