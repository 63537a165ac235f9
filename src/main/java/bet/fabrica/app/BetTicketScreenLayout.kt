/*
 * Loads one bet ticket over the network and shows it as a full screen with a share menu and a
 * print action. BetTicketScreen reads token, operator, printer and settings state from the view
 * model in LocalAuth and calls getBetTicket from a LaunchedEffect. It stores the result in a
 * remembered ticket state that the rendering, the share menu and the print handler all read.
 * getBetTicket moves the request to the IO dispatcher and turns any Exception thrown there, or a
 * non-successful response, into null. Until the first fetch returns, the screen shows AppLoader
 * instead of the ticket.
 */
package bet.fabrica.app

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import bet.fabrica.app.state.BetAppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.annotation.SuppressLint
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
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.yellow100
import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.rememberCaptureController

// Fetches a bet ticket from the API and returns it, or null when the request
// or the response fails.
suspend fun getBetTicket(
    token: String,
    id: String,
    operator: String
): BetTicket? {
    // The whole request runs on Dispatchers.IO, and the value of this block becomes the function
    // result, so a caller on the main thread only suspends.
    return withContext(Dispatchers.IO) {
        try {
            // The API call takes token, operator, id in that order, which differs from the order
            // of this function's own parameters.
            val response = RetrofitClient.apiService.getBetTicket(token, operator, id)
            // The inner try covers reading the body or error body, which can still throw after the
            // call itself returned; both handlers log under the same tag and yield null, so a
            // caller cannot tell which step failed.
            try {
                if (response.isSuccessful) {
                    // A successful response whose body is empty also gives null here.
                    response.body()
                } else {
                    println("Erro na resposta: ${response.errorBody()?.string()}")
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace();
                Log.d("ModalityPage-GetMod", e.message.toString())
                null
            }
        } catch (e: Exception) {
            e.printStackTrace();
            Log.d("ModalityPage-GetMod", e.message.toString())
            null
        }
    }
}

// The share menu of the ticket screen; BetTicketScreenDropdownContent draws its items.
@Composable
fun ColumnScope.TicketShareMenuItems(
    context: Context,
    ticket: MutableState<BetTicket?>,
    betAppSetting: State<BetAppSettings?>
) {
    // Calls the content returned by BetTicketScreenDropdownContent directly, with this column
    // scope, the current composer and 0, so its items are emitted into the DropdownMenu column
    // that calls this function.
    BetTicketScreenDropdownContent(context, ticket, betAppSetting).invoke(this, currentComposer, 0)
}

// Shows a single bet ticket, loaded by its id, with a bottom bar to go home,
// send or print it.
@Suppress("AssignedValueIsNeverRead", "KotlinConstantConditions")
@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun BetTicketScreen(
    navController: NavController? = null,
    ticketID: String? = null
) {
    val mainViewModel = LocalAuth.current
    val context = LocalContext.current
    val rootView = LocalView.current
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    val captureController = rememberCaptureController()
    // PrinterJava is built anew on each composition, while the Sunmi and Positivo helpers below
    // keep one instance for as long as this screen stays composed.
    val printer = PrinterJava()
    val sunmiPrinter = remember { SunmiPrinter(context) }
    val positivoPrinterHelper = remember { PositivoPrinterHelper(context) }
    val appSettings by mainViewModel.appSettings.collectAsState()
    // Kept as a State holder rather than unwrapped, because it is handed as a holder to the share
    // menu and the print handler.
    val betAppSettings = mainViewModel.betAppSettings.collectAsState()
    val jbTicketID by mainViewModel.jbTicketId.collectAsState()
    val userToken by mainViewModel.user_token.collectAsState()
    val isTokenLoaded by mainViewModel.isTokenLoaded.collectAsState()
    // These three are also kept as State holders and passed that way to handlePrintTicket.
    val hasPrinterAddress = mainViewModel.hasPrinterAddress.collectAsState()
    val printerAddress = mainViewModel.printerAddress.collectAsState()
    val printerMode = mainViewModel.printerMode.collectAsState()
    val appLogoBitmap by mainViewModel.appLogoBitmap.collectAsState()
    var isDropdownVisible by remember { mutableStateOf(false) }

    /* ticket information */
    val ticket = remember { mutableStateOf<BetTicket?>(null) }
    // Becomes true only after the fetch in the effect below has returned, with or without a
    // ticket; while it is false the screen shows AppLoader.
    var ticketLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val graphicsLayer = rememberGraphicsLayer()
    var bitmapOfTicket by remember { mutableStateOf<ImageBitmap?>(null) }

    // Keyed on isTokenLoaded, so it runs on first composition and again whenever that flag
    // changes, each time fetching with the userToken current at that moment.
    LaunchedEffect(isTokenLoaded) {
        // Without a ticket id there is nothing to show, so go back home
        if (ticketID.isNullOrEmpty()) {
            navController?.navigate("home")
            return@LaunchedEffect
        } else {
            // The suspend fetch finishes before the flag is set, so a null result still ends the
            // loading state and leaves the ticket area holding only the bottom spacer.
            ticket.value = getBetTicket(userToken, ticketID, mainViewModel.operator.value)
            ticketLoading = true
        }
    }
    if (!ticketLoading) {
        AppLoader()
    } else {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(yellow100),
            contentAlignment = Alignment.TopStart
        ) {
            val ticketRef = remember { Ref<Any>() }
            // The preview dialog shows whenever bitmapOfTicket holds an image; its dismiss handler
            // does nothing, so only the Ok button, which clears the bitmap, closes it.
            if (bitmapOfTicket != null) {
                Dialog(onDismissRequest = {
                }) {
                    Column(
                        modifier = Modifier
                            .background(Color.LightGray)
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally

                    ) {
                        Text("Preview of Ticket image \uD83D\uDC47")
                        Spacer(modifier = Modifier.size(16.dp))
                        Image(
                            bitmap = bitmapOfTicket!!,
                            contentDescription = "Preview of ticket"
                        )
                        Spacer(modifier = Modifier.size(4.dp))
                        Button(onClick = {
                            bitmapOfTicket = null
                        }) {
                            Text("Ok")
                        }
                    }
                }
            }
            // The top inset adds up to 35 dp (15 dp vertical plus 20 dp top); capturable ties the
            // column to captureController so its content can be captured as an image.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 25.dp, vertical = 15.dp)
                    .padding(top = 20.dp)
                    .verticalScroll(rememberScrollState())
                    .capturable(captureController),
                horizontalAlignment = Alignment.Start
            ) {
                if (ticket.value != null) {
                    // Rendered only once a ticket has arrived; the settings must already be
                    // non-null here, since the !! throws otherwise.
                    TicketComponent(settings = betAppSettings.value!!, ticket = ticket.value!!)
                }
                // GAP ON BOTTOM
                Spacer(modifier = Modifier.size(120.dp))

            }


            // BARRA COM BOTOES EMBAIXO
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each of the three cells has weight 1f, so each takes a third of the bar width at
                // a fixed 60 dp height.
                Row(
                    modifier = Modifier
                        .background(green500)
                        .height(60.dp)
                        .weight(1f)
                        .clickable {
                            // When home is on the back stack, popUpTo with inclusive removes it
                            // and everything above it, this screen included, before leagues/1
                            // opens.
                            navController?.navigate("leagues/1") {
                                popUpTo("home") {
                                    inclusive = true
                                }
                            }
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "INICIO",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Row(
                    modifier = Modifier
                        .background(Color.Blue)
                        .height(60.dp)
                        .weight(1f)
                        .clickable {
                            isDropdownVisible = true
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "ENVIAR",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The dismiss callback flips the flag; it only fires while the menu is open,
                    // so in practice it closes the menu.
                    DropdownMenu(isDropdownVisible, {
                        isDropdownVisible = !isDropdownVisible
                    }) {
                        TicketShareMenuItems(context, ticket, betAppSettings)
                    }
                }
                Row(
                    modifier = Modifier
                        .background(green500)
                        .height(60.dp)
                        .weight(1f)
                        .clickable {
                            // On each click this receives the ticket and settings State holders,
                            // the view model, the context and all three printer objects, so it is
                            // not tied to one printer type here.
                            handlePrintTicket(
                                ticket,
                                printerMode,
                                hasPrinterAddress,
                                betAppSettings,
                                mainViewModel,
                                context,
                                printer,
                                printerAddress,
                                sunmiPrinter,
                                positivoPrinterHelper
                            )
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "IMPRIMIR",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

            }
        }
    }


}
