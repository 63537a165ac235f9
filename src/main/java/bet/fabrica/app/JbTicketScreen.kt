/*
 * Fetches one ticket from the API by id and shows it in Compose, both as a scrolling screen and as
 * a standalone block that can be shared, and sends it to a printer. JbTicketScreen waits until the
 * auth view model reports the token as loaded, reads the ticket id from it, calls getJbTicket off
 * the main thread, and stores the result in remembered state; until then, or without settings, it
 * shows a loader. A bottom bar goes home, opens the send menu, or calls handlePrintTicket. That
 * helper picks a printer by the mode string and uses the view model's printerOnWork flag to turn
 * away a second job while one is marked as running.
 */
package bet.fabrica.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.yellow100
import bet.fabrica.app.PrinterJava.formatDate
import bet.fabrica.app.PrinterJava.formatDateTimeMin
import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.rememberCaptureController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wraps the id in a LotoShowTicket request and posts it with the token and operator header. It
 * returns the parsed body on a successful response and null on an error response or on any
 * exception, so null is the only failure signal callers see.
 */
suspend fun getJbTicket(token: String, id: Int, operator: String ): JbTicket? {

    // The whole call runs on the IO dispatcher so the network request stays off the main thread;
    // the value of the try expression becomes the function's result.
    return withContext(Dispatchers.IO) {
        try {
            val data = LotoShowTicket(
                identifier = id
            )

            val response = RetrofitClient.apiService.getJbTicket(token, operator, data)

            // In Retrofit, isSuccessful means an HTTP status from 200 to 299; body() can still be
            // null if the server sent nothing parseable.
            if (response.isSuccessful) {
                response.body()
            } else {
                // The error body is read as a string only to log it. It is consumed here and
                // cannot be read again.
                println("Erro na resposta: ${response.errorBody()?.string()}")
                null
            }
        } catch (e: Exception) {
            // Exceptions are logged and turned into null rather than rethrown, so a network
            // failure looks the same to the caller as a rejected request.
            e.printStackTrace()
            Log.d("ModalityPage-GetMod", e.message.toString())
            null
        }
    }
}

/**
 * Stateless version of the ticket layout, fed entirely by its parameters. Unlike the on-screen
 * copy, it puts the optional logo on top, adds the settings footer, and prints the total from
 * ticket.bet_amount. The caller's modifier comes first in the chain, so anything the caller
 * attaches wraps the background and padding too.
 */
@Composable
fun JbTicketShareContent(
    bitmap: Bitmap?,
    settings: AppSettings,
    ticket: JbTicket,
    modifier: Modifier = Modifier,
){
    Column(
        modifier = modifier
            .background(yellow100)
            .padding(16.dp)
            .fillMaxWidth()
    ){
        // The logo row and its spacer are drawn only when a bitmap is given, so a missing logo
        // leaves no empty gap at the top.
        if (bitmap !== null){
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "logo",
                    modifier = Modifier
                        .padding(15.dp)
                        .fillMaxWidth(),
                )
            }
            Spacer(modifier = Modifier.size(5.dp))
        }

        Text("Bilhete: ${ticket.coupon}", fontSize = 18.sp, fontWeight = FontWeight.SemiBold )
        Spacer(modifier = Modifier.size(3.dp))
        Text("Emitido: ${formatDateTimeMin(ticket.created_at)}")
        Spacer(modifier = Modifier.size(3.dp))
        Text("Ponto: ${ticket.seller_name}")
        Spacer(modifier = Modifier.size(3.dp))
        Text("Cliente: ${ticket.client_name}")
        Spacer(modifier = Modifier.size(3.dp))
        Text("Situação: ${(ticket.status_label)}")

        // The payment line is added only when pay_pix is true; otherwise the header ends at the
        // status.
        if (ticket.pay_pix) {
            Spacer(modifier = Modifier.size(3.dp))
            Text("PAGO VIA PIX", fontWeight = FontWeight.Normal)
        }

        Spacer(modifier = Modifier.size(10.dp))
        HorizontalDivider(
            thickness = 1.dp,
            color = Color.DarkGray
        )
        Spacer(modifier = Modifier.size(10.dp))
        Text("Tradicional", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.size(10.dp))

        // Each hunch gets its own block that starts with a divider. Its numbers are joined with
        // two spaces, e.g. ["1234", "5678"] becomes "1234  5678". The last line reads awards, then
        // unit amount, then that hunch's bet amount.
        ticket.hunches.forEach { hunch ->
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                HorizontalDivider(
                    thickness = 1.dp,
                    color = Color.DarkGray
                )
                Spacer(modifier = Modifier.size(8.dp))
                Text(
                    "${formatDate(hunch.date)} - ${hunch.lottery.uppercase()} ${hunch.extraction}",
                    fontSize = 18.sp
                )
                Spacer(modifier = Modifier.size(3.dp))
                Text(hunch.market.uppercase(), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.size(3.dp))
                Text(
                    hunch.hunches.joinToString("  "),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.size(3.dp))
                Text(
                    "${hunch.awards} a ${formatCurrency(hunch.unit_amount.toFloat())} = ${
                        formatCurrency(
                            hunch.bet_amount.toFloat()
                        )
                    }",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.size(8.dp))
            }
        }

        // The gift section needs gift_number to be both non-null and non-empty; an empty string
        // hides the section just as null does.
        ticket.gift_number?.let { gift ->
            if (gift.isNotEmpty()){
                HorizontalDivider(
                    thickness = 1.dp,
                    color = Color.DarkGray
                )
                Spacer(modifier = Modifier.size(8.dp))
                Text("MILHAR BRINDE 1/1", fontSize = 17.sp, fontWeight = FontWeight.SemiBold )
                Spacer(modifier = Modifier.size(3.dp))
                Text(gift, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.size(8.dp))
            }
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = Color.DarkGray
        )

        Spacer(modifier = Modifier.size(8.dp))
        Text("TOTAL: R$ ${formatCurrency(ticket.bet_amount.toFloat())}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.size(6.dp))

        // The footer shows only when the text is longer than five characters, e.g. a 5-character
        // footer is hidden and a 6-character one is shown.
        if (settings.traditional_footer.length > 5){
            Spacer(modifier = Modifier.size(10.dp))
            Text(settings.traditional_footer, fontSize = 14.sp)
        }

        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Screen for one ticket. It reads session, settings and printer state from LocalAuth, loads the
 * ticket once the token is ready, and navigates home when there is no ticket id or the fetch
 * returns null.
 */
@Composable
fun JbTicketScreen(controller: NavController? = null) {
    val authModal = LocalAuth.current
    val context = LocalContext.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    val captureView = LocalView.current
    val captureController = rememberCaptureController()
    // PrinterJava is created anew on every recomposition, while the two device printer helpers are
    // remembered and survive recomposition with the same context.
    val printerJava = PrinterJava()
    val sunmiPrinter = remember { SunmiPrinter(context) }
    val positivoPrinter = remember { PositivoPrinterHelper(context) }

    // These State holders are passed down as holders rather than values, so the print and menu
    // helpers read the latest value when a button is clicked, not the value from when the screen
    // was drawn.
    val appSettings = authModal.appSettings.collectAsState()
    val ticketId = authModal.jbTicketId.collectAsState()
    val userToken = authModal.user_token.collectAsState()

    val isTokenLoaded = authModal.isTokenLoaded.collectAsState()
    val hasPrinterAddress = authModal.hasPrinterAddress.collectAsState()
    val printerAddress = authModal.printerAddress.collectAsState()
    val printerMode = authModal.printerMode.collectAsState()
    val appLogoBitmap = authModal.appLogoBitmap.collectAsState()

    // True while the ENVIAR dropdown is open; a click on that button sets it.
    val dropdownSendTicket = remember {
        mutableStateOf(false)
    }

    // Holds the fetched ticket. It stays null until the effect below fills it, and is shared as a
    // MutableState with totalBet, the menu and the print helper.
    val ticket = remember {
        mutableStateOf<JbTicket?>(null)
    }

    // Set only after a ticket is stored. Together with the settings check it decides between the
    // ticket layout and the loader.
    val loaded = remember {
        mutableStateOf(false)
    }

    val cuponImagePrev = remember {
        mutableStateOf<ImageBitmap?>(null)
    }

    val graphicsLayer = rememberGraphicsLayer()
    // A non-null value opens the preview dialog below; the dialog's button sets it back to null to
    // close it.
    val ticketBitmap = remember { mutableStateOf< ImageBitmap?>(null) }

    // Keyed on isTokenLoaded, so the effect restarts when that flag changes. If the screen leaves
    // composition mid-request, the coroutine and its fetch are cancelled.
    LaunchedEffect(isTokenLoaded.value) {
        // The fetch waits for the stored token; the effect runs again once it is loaded.
        if (!isTokenLoaded.value) return@LaunchedEffect

        // A missing id means there is nothing to show, so the screen sends the user home instead
        // of waiting.
        if ( ticketId.value == null) {
            controller?.navigate("home")
            return@LaunchedEffect
        }

        // The id was checked for null just above, which is what the !! relies on. The token and
        // operator are read at this moment, not observed.
        val ticketRes = getJbTicket(userToken.value, ticketId.value!!, authModal.operator.value)

        // Null covers both a server error and a thrown exception from getJbTicket; in both cases
        // the user is sent home and loaded stays false.
        if (ticketRes == null) {
            controller?.navigate("home")
        } else {
            ticket.value = ticketRes
            loaded.value = true
        }
    }

    // Both the fetched ticket and the app settings are needed before anything but the loader is
    // drawn.
    if (loaded.value && appSettings.value != null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(yellow100),
            contentAlignment = Alignment.TopStart,
        ) {

            // onDismissRequest is empty, so tapping outside or pressing back leaves the preview
            // open; only the button closes it.
            if (ticketBitmap.value !== null) {
                Dialog(onDismissRequest = {}) {
                    Column(
                        modifier = Modifier
                            .background(Color.LightGray)
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("Preview of Ticket image \uD83D\uDC47")
                        Spacer(modifier = Modifier.size(16.dp))
                        Image(
                            bitmap = ticketBitmap.value!!,
                            contentDescription = "Preview of ticket"
                        )
                        Spacer(modifier = Modifier.size(4.dp))
                        Button(
                            onClick = {
                                ticketBitmap.value = null
                            }
                        ) { Text(text = "close  preview") }
                    }
                }
            }

            // This column scrolls and has the capture controller attached, so a capture taken
            // through captureController draws this content. The padding is applied before
            // verticalScroll, so it stays fixed while the content scrolls.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 25.dp, vertical = 15.dp)
                    .padding(top = 20.dp)
                    .verticalScroll(rememberScrollState())
                    .capturable(captureController)
            ) {

                // Same sections as JbTicketShareContent, minus the logo and footer. ticket.value
                // is re-read with !! at each use because it is a MutableState and smart casts do
                // not apply to it.
                if (ticket.value != null) {
                    Text("Bilhete: ${ticket.value!!.coupon}", fontSize = 18.sp,fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.size(3.dp))
                    Text("Emitido: ${formatDateTimeMin(ticket.value!!.created_at)}")
                    Spacer(modifier = Modifier.size(3.dp))
                    Text("Ponto: ${ticket.value!!.seller_name}")
                    Spacer(modifier = Modifier.size(3.dp))
                    Text("Cliente: ${ticket.value!!.client_name}")
                    Spacer(modifier = Modifier.size(3.dp))
                    Text("Situação: ${(ticket.value!!.status_label)}")

                    if (ticket.value!!.pay_pix) {
                        Spacer(modifier = Modifier.size(3.dp))
                        Text("PAGO VIA PIX", fontWeight = FontWeight.Normal )
                    }

                    Spacer(modifier = Modifier.size(10.dp))
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = Color.DarkGray
                    )
                    Spacer(modifier = Modifier.size(10.dp))
                    Text("Tradicional", fontSize = 16.sp,fontWeight = FontWeight.SemiBold )
                    Spacer(modifier = Modifier.size(10.dp))

                    ticket.value!!.hunches.forEach { hunch ->
                        Column(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            HorizontalDivider(
                                thickness = 1.dp,
                                color = Color.DarkGray
                            )
                            Spacer(modifier = Modifier.size(8.dp))
                            Text(
                                "${formatDate(hunch.date)} - ${hunch.lottery.uppercase()} ${hunch.extraction}",
                                fontSize = 18.sp
                            )
                            Spacer(modifier = Modifier.size(3.dp))
                            Text(hunch.market.uppercase(), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                            Spacer(modifier = Modifier.size(3.dp))
                            Text(
                                hunch.hunches.joinToString("  "),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Spacer(modifier = Modifier.size(3.dp))
                            Text(
                                "${hunch.awards} a ${formatCurrency(hunch.unit_amount.toFloat())} = ${
                                    formatCurrency(
                                        hunch.bet_amount.toFloat()
                                    )
                                }",
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Spacer(modifier = Modifier.size(8.dp))
                        }
                    }

                    // Uses the same rule as the share layout: the gift section is skipped for null
                    // or empty text. The ?: "" below only satisfies the String type.
                    if (!ticket.value!!.gift_number.isNullOrEmpty()){
                        HorizontalDivider(
                            thickness = 1.dp,
                            color = Color.DarkGray
                        )
                        Spacer(modifier = Modifier.size(8.dp))
                        Text("MILHAR BRINDE 1/1",fontSize = 17.sp,fontWeight = FontWeight.SemiBold)
                        Spacer(modifier = Modifier.size(3.dp))
                        Text(ticket.value!!.gift_number ?: "", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(modifier = Modifier.size(8.dp))
                    }
                    
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = Color.DarkGray
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                    // Here the total is summed from the hunches via totalBet instead of being read
                    // from ticket.bet_amount.
                    Text("TOTAL: R$ ${formatCurrency(totalBet(ticket))}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.size(6.dp))
                }

                // Extra space at the bottom lets the last lines scroll clear of the 60 dp button
                // bar, which is drawn over the content.
                Spacer(modifier = Modifier.height(120.dp))
            }

            // The bar is aligned to the bottom of the Box and drawn above the scrolling column.
            // Its three buttons split the width equally through weight(1f).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier
                        .background(green500)
                        .height(60.dp)
                        .weight(1f)
                        .clickable {
                            controller?.navigate("home")
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("INICIO", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold )
                }
                Row(
                    modifier = Modifier
                        .background(Color.Blue)
                        .height(60.dp)
                        .weight(1f)
                        .clickable {
                            dropdownSendTicket.value = true
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("ENVIAR", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold )

                    // The menu is placed inside the ENVIAR row so it opens anchored to that
                    // button. Its content receives the same state holders as the screen.
                    DropdownMenu(
                        expanded = dropdownSendTicket.value,
                        onDismissRequest = {
                            dropdownSendTicket.value = !dropdownSendTicket.value
                        }
                    ) {
                        JbTicketMenuContent(context, appSettings, appLogoBitmap, ticket)
                    }
                }
                Row(
                    modifier = Modifier
                        .background(green500)
                        .height(60.dp)
                        .weight(1f)
                        .clickable {
                            // The click calls handlePrintTicket directly on the main thread; only
                            // the esc/pos branch moves the printing onto a background coroutine.
                            handlePrintTicket(
                                ticket,
                                printerMode,
                                hasPrinterAddress,
                                appSettings,
                                authModal,
                                context,
                                printerAddress,
                                printerJava,
                                sunmiPrinter,
                                positivoPrinter
                            )
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("IMPRIMIR", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold )
                }
            }

        }
    } else{
        AppLoader()
    }
}

/**
 * Sums each hunch's bet_amount as a Double, e.g. hunches of 2.5 and 10 give 12.5. A null ticket or
 * no hunches returns 0.0.
 */
private fun totalBet(ticket: MutableState<JbTicket?>): Double{
    var total = 0.0

    ticket.value?.hunches?.forEach { hunch ->
        total += hunch.bet_amount.toDouble()
    }

    return total
}

/**
 * Builds a plain-text ACTION_SEND intent carrying the ticket's URL and wraps it in a system
 * chooser titled "Compartilhar via". If the ticket is null, the extra is null and the text is
 * empty.
 */
internal fun shareTicketLink(context: Context, ticket: MutableState<JbTicket?>){
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, ticket.value?.ticket_url)
        type = "text/plain"
    }

    val shareIntent = Intent.createChooser(sendIntent, "Compartilhar via")

    context.startActivity(shareIntent)
}

/**
 * Chooses how to print from the mode string. Each branch first checks the shared printerOnWork
 * flag, and a mode other than the three handled values does nothing. Nothing at all happens while
 * the ticket is still null.
 */
private fun handlePrintTicket(
    ticket: MutableState<JbTicket?>,
    printerModeState: State<String>,
    hasPrinterAddress: State<Boolean>,
    appSettings: State<AppSettings?>,
    authModal: AuthViewModel,
    context: Context,
    printerAddress: State<String>,
    printerJava: PrinterJava,
    sunmiPrinter: SunmiPrinter,
    positivoPrinter: PositivoPrinterHelper
) {
    if (ticket.value != null) {
        // The esc/pos path needs a saved printer address and shows a toast when there is none. If
        // the settings are null, it returns without any message.
        if (printerModeState.value == "esc/pos") {
            if (hasPrinterAddress.value) {
                if (appSettings.value != null) {
                    // The busy check runs before the flag is set, so a second tap while a job is
                    // marked active only shows the toast.
                    if (authModal.printerOnWork.value) {
                        Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO", Toast.LENGTH_LONG)
                            .show()
                        return
                    }
                    authModal.setPrinterWork(true)
                    println(printerAddress.value)
                    // The print runs in a new CoroutineScope on IO that is not tied to the
                    // composition, so leaving the screen does not cancel it. The busy flag is
                    // cleared after printJbTicket returns.
                    CoroutineScope(Dispatchers.IO).launch {
                        printerJava.printJbTicket(
                            printerAddress.value,
                            ticket.value!!,
                            appSettings.value!!
                        )
                        authModal.setPrinterWork(false)
                    }
                }
            } else {
                Toast.makeText(context, "IMPRESSORA NÃO SELECIONADA", Toast.LENGTH_LONG)
                    .show()
            }
        } else if (printerModeState.value == "sunmi") {
            // Here the print call runs on the calling thread, and the busy flag is set before it
            // and cleared right after it returns.
            if (authModal.printerOnWork.value) {
                Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO, AGUARDE", Toast.LENGTH_SHORT)
                    .show()
            } else {
                authModal.setPrinterWork(true)
                if (appSettings.value != null) {
                    sunmiPrinter.printJbPule(ticket.value!!, appSettings.value!!)
                }
                authModal.setPrinterWork(false)
            }
        } else if (printerModeState.value == "positivo") {
            // Follows the same pattern as the previous branch, calling
            // PositivoPrinterHelper.printJbTicket between setting and clearing the busy flag.
            if (authModal.printerOnWork.value) {
                Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO, AGUARDE", Toast.LENGTH_SHORT)
                    .show()
            } else {
                authModal.setPrinterWork(true)
                if (appSettings.value != null) {
                    positivoPrinter.printJbTicket(ticket.value!!, appSettings.value!!)
                }
                authModal.setPrinterWork(false)
            }
        }
    }
}
