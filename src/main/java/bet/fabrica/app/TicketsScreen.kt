/*
 * Builds the ticket list screen. A bottom filter panel (status, day, client and coupon) drives a
 * search against the tickets API, and each result is drawn as a card with view and cancel buttons.
 * The screen's Compose state holders are passed into the top-level handleSearch and
 * handleCancelTicket. These set the loading flag, write the results and cache the filters and
 * results in the auth view model, and on the next entry the screen seeds its state from that cache
 * instead of searching. Network calls run on the IO dispatcher and catch exceptions, reporting
 * failure as null or as a fixed message.
 */
package bet.fabrica.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.ColorCanceled
import bet.fabrica.app.ui.theme.ColorLose
import bet.fabrica.app.ui.theme.ColorPending
import bet.fabrica.app.ui.theme.ColorRefused
import bet.fabrica.app.ui.theme.ColorWinner
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.red400
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns the ticket list on success, an empty list when a successful response has no body, and
 * null on an HTTP error or any caught exception. This lets callers tell "no tickets" apart from
 * "search failed".
 */
suspend fun searchtickets(token: String, status: String, date: String, coupon: String, client: String, operator: String) = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService.getTickets(token, operator, TicketSearchRequest(status = status, date = date, client = client, coupon = coupon))
        if (response.isSuccessful) {
            response.body() ?: emptyList()
        } else {
            // The HTTP status code is only logged; the caller sees the same null as for an
            // exception.
            Log.d("Tickets", "Erro ao buscar bilhetes: ${response.code()}")
            null
        }
    } catch (e: Exception) {
        Log.d("Tickets", "Erro ao buscar bilhetes: ${e.message}")
        null
    }
}

/**
 * Returns text meant for a toast: the server's message on success, otherwise one of two fixed
 * error strings, with the ".1" variant for exceptions. A successful response with a null body
 * makes the !! throw inside the try, so that case also returns the ".1" string.
 */
suspend fun cancelTicket(token: String, operator: String, reference: Int) = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService.cancelTicket(token, operator, CancelTicketRequest(modality = "bet", reference = reference))
        if (response.isSuccessful) {
            response.body()?.message!!
        } else {
            "Erro ao cancelar bilhete, erro: APP409"
        }
    } catch (e: Exception) {
        Log.d("ValidateToken", e.message.toString())
        "Erro ao cancelar bilhete, erro: APP409.1"
    }
}

/**
 * Runs the search and stores the filters and results so the screen can be restored later. Used by
 * TicketsScreen and by SearchAction, SearchStatusAction, StatusChangeAction and DateChangeAction.
 */
suspend fun handleSearch(onRequest: MutableState<Boolean>, userToken: State<String>, clientName: MutableState<String>, coupon: MutableState<String>, authViewModel: AuthViewModel, searchError: MutableState<Boolean>, tickets: MutableState<in List<BetTicketItem>>, statusId: String, dateId: String) {
    // While this flag is true the screen shows DialogLoader and handleCancelTicket refuses to
    // start. No try/finally is needed to clear it, because searchtickets catches exceptions and
    // returns null.
    onRequest.value = true
    val data = searchtickets(userToken.value, status = statusId, date = dateId, coupon = coupon.value, client = clientName.value, operator = authViewModel.operator.value)
    // Only a null result counts as an error. An empty list is a successful search with no matches,
    // so the screen shows the "no tickets" text without a retry button.
    searchError.value = data == null
    tickets.value = data ?: emptyList()
    // The cache holds the filters as ids together with the results and the error flag. It is
    // written even on failure, so re-entering the screen restores the error message and retry
    // button instead of searching again.
    authViewModel.setTicketSearch(TicketSearchState(status_id = statusId, date_id = dateId, client = clientName.value, coupon = coupon.value, tickets = data ?: emptyList(), error = searchError.value))
    onRequest.value = false
}

/**
 * Cancels the selected ticket, shows the server's message and reloads with the current filters so
 * the cancelled ticket shows its new status. Used by TicketsScreen and by CancelTicketAction.
 */
suspend fun handleCancelTicket(onRequest: MutableState<Boolean>, context: Context, selectedTicket: MutableState<BetTicketItem?>, userToken: State<String>, authViewModel: AuthViewModel, dialogCancelTicket: MutableState<Boolean>, selectedStatus: MutableState<KeyValueItem>, selectedDate: MutableState<KeyValueItem>, clientName: MutableState<String>, coupon: MutableState<String>, searchError: MutableState<Boolean>, tickets: MutableState<in List<BetTicketItem>>) {
    // Blocks a cancel while any search or cancel is still running, so two requests never overlap
    // through this path.
    if (onRequest.value) {
        Toast.makeText(context, "Já existe uma operação em andamento", Toast.LENGTH_SHORT).show()
        return
    }
    // Copied to a local so the null check below smart-casts it for ticket.id.
    val ticket = selectedTicket.value
    if (ticket == null) {
        Toast.makeText(context, "Ocorreu um erro, erro: APP409", Toast.LENGTH_SHORT).show()
        return
    }
    // The flag is cleared right after the call because handleSearch sets it again itself and does
    // not check it.
    onRequest.value = true
    val msg = cancelTicket(token = userToken.value, operator = authViewModel.operator.value, reference = ticket.id)
    onRequest.value = false
    // The dialog closes once the call returns, whether the cancel succeeded or not.
    dialogCancelTicket.value = false
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    // Reloads even after a failed cancel, using the ids of the currently selected status and day
    // plus the current client and coupon text.
    handleSearch(onRequest, userToken, clientName, coupon, authViewModel, searchError, tickets, selectedStatus.value.id, selectedDate.value.id)
}

/**
 * Copies each available modality into a KeyValueItem in the same order. Null settings give an
 * empty list.
 */
fun generateModalities(appSettings: AppSettings?): List<KeyValueItem> {
    if (appSettings != null) {
        var modalities = listOf<KeyValueItem>()
        appSettings.available_modalities.forEach {
            modalities = modalities + KeyValueItem(it.id, it.name)
        }

        return modalities
    }

    return listOf()
}

/**
 * Order matters: the screen falls back to index 0, "all", when no cached status id matches.
 */
fun generateStatus(): List<KeyValueItem> = listOf(KeyValueItem("all", "Todos"), KeyValueItem("pending", "Pendente"), KeyValueItem("winner", "Ganhou"), KeyValueItem("lose", "Perdeu"), KeyValueItem("refunded", "Devolvido"), KeyValueItem("canceled", "Cancelado"))

/**
 * Builds 15 day options, newest first, where entry i is i days before today. Ids use yyyy-MM-dd
 * for the API, and labels are dd/MM/yy followed by the Brazilian Portuguese weekday.
 */
fun generateDateList(): List<KeyValueItem> {
    // The US locale keeps the ids in ASCII digits whatever the device locale is.
    val dbFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val displayDate = SimpleDateFormat("dd/MM/yy", Locale("pt", "BR"))
    val displayWeekday = SimpleDateFormat("EEEE", Locale("pt", "BR"))
    val lastDays = Calendar.getInstance()
    var items: List<KeyValueItem> = emptyList()
    for (i in 0 until 15) {
        val dbValue = dbFormat.format(lastDays.time)
        val displayValue = displayDate.format(lastDays.time).replace(".", "")
        // Strips the "-feira" suffix, so "segunda-feira" becomes "segunda"; dots are removed in
        // case the locale abbreviates.
        var weekday = displayWeekday.format(lastDays.time).replace(".", "").replace("-feira", "").trim()
        // The calendar moves back a day only after formatting, so the first pass formats today.
        lastDays.add(Calendar.DAY_OF_YEAR, -1)

        // The first two entries swap the weekday for "today" and "yesterday" words, while keeping
        // the date in front.
        if (i == 0) {
            weekday = "Hoje"
        } else if (i == 1) {
            weekday = "Ontem"
        }

        items = items + KeyValueItem(id = dbValue, label = "$displayValue $weekday")
    }

    return items
}

/**
 * Read-only text field showing the chosen label, with a dropdown that opens only from the trailing
 * icon. Typing is ignored because onValueChange does nothing.
 */
@Composable
fun Select(displayLabel: String, options: List<KeyValueItem>, modifierInput: Modifier, onClick: (KeyValueItem) -> Unit) {
    var display by remember { mutableStateOf(false) }
    Box(
        modifier = modifierInput,
    ) {
        OutlinedTextField(value = displayLabel, modifier = modifierInput, onValueChange = {}, readOnly = true, singleLine = true, trailingIcon = {
            IconButton(onClick = { display = true }) { TicketsScreenDropdownIcon() }
        })

        DropdownMenu(
            expanded = display,
            onDismissRequest = { display = !display },
        ) {
            // Choosing an option reports it to the caller first, then closes the menu.
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option.label) }, onClick = {
                    onClick(option)
                    display = false
                })
            }
        }
    }
}

/**
 * Every parameter has a default, so the card can be composed with no arguments.
 */
@Composable
fun TicketComponent(item: BetTicketItem = BetTicketItem(1, "ABC", "Aberto", "10", "100", "Teste", "renata", "prematch", "Futebol", "Prejogo", "2", "10", 1, "R$ 12,00", "R$ 109,20", "R$ 0,30", "23/10/25 11:08:11"), normalOptions: Boolean = true, onOpenTicket: (Int) -> Unit = {}, onCancel: (BetTicketItem) -> Unit = {}) {
    // Matches the Portuguese status labels the API returns on each ticket. Any other label,
    // including "Aberto", gets the pending colour.
    val statusColor = when (item.status) {
        "Devolvido" -> Modifier.background(ColorRefused)
        "Perdeu" -> Modifier.background(ColorLose)
        "Cancelado" -> Modifier.background(ColorCanceled)
        "Ganhou" -> Modifier.background(ColorWinner)
        else -> Modifier.background(ColorPending)
    }
    Column(modifier = Modifier.fillMaxWidth().wrapContentHeight().clip(RoundedCornerShape(4.dp)).border(1.dp, Color.Black, shape = RoundedCornerShape(4.dp))) {
        Row(
            modifier = statusColor.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(item.cupom, style = MaterialTheme.typography.titleLarge, color = Color.White, fontWeight = FontWeight.SemiBold)
        }

        Column(Modifier.padding(horizontal = 10.dp, vertical = 5.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text("Cliente: ${item.cliente}", style = MaterialTheme.typography.titleMedium)
            Text("Data: ${item.human_created}", style = MaterialTheme.typography.titleMedium)
            Text("Situação: ${item.status}", style = MaterialTheme.typography.titleMedium)
            Text("Valor Apostado: ${item.bet_amount_formatted}", style = MaterialTheme.typography.titleMedium)
            Text("Possível Retorno: ${item.award_amount_formatted}", style = MaterialTheme.typography.titleMedium)
            Text("Comissão: ${item.commission_formatted}", style = MaterialTheme.typography.titleMedium)
        }

        Row(Modifier.fillMaxWidth().height(45.dp).padding(5.dp), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically) {
            // Reports only the ticket id; the caller decides which screen to open.
            Button(onClick = { onOpenTicket(item.id) }, modifier = Modifier.fillMaxHeight().weight(1f), shape = RoundedCornerShape(4.dp), colors = ButtonDefaults.buttonColors(containerColor = green600), contentPadding = PaddingValues(0.dp)) {
                TicketsScreenViewPrintLabel(this)
            }

            // With normalOptions false the card shows only the view button, which then takes the
            // full row width.
            if (normalOptions) {
                Spacer(Modifier.size(10.dp))
                // Cancelling is enabled only while the ticket is "Aberto". The parent then asks
                // for confirmation before any request is made.
                val cancelButtonEnabled = item.status == "Aberto"
                Button(onClick = { onCancel(item) }, modifier = Modifier.fillMaxHeight().weight(1f), enabled = cancelButtonEnabled, shape = RoundedCornerShape(4.dp), colors = ButtonDefaults.buttonColors(containerColor = red400), contentPadding = PaddingValues(0.dp)) {
                    TicketsScreenCardCancelLabel(this)
                }
            }
        }
    }
}

@Composable
fun StatusComponent(coupon: String, status: String) {
    // Unlike TicketComponent, this matches status ids such as "winner" or "lose" rather than
    // display labels; any other id uses the pending colour.
    val backgroundStatus = when (status) {
        "winner" -> Modifier.background(ColorWinner)
        "refunded" -> Modifier.background(ColorRefused)
        "canceled" -> Modifier.background(ColorCanceled)
        "lose" -> Modifier.background(ColorLose)
        else -> Modifier.background(ColorPending)
    }
    Row(modifier = Modifier.fillMaxWidth().then(backgroundStatus).padding(horizontal = 0.dp, vertical = 5.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Text(coupon, style = MaterialTheme.typography.titleLarge, color = Color.White, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun CancelButton(status: String, settings: AppSettings, modality: String, clickCancel: () -> Unit) {
    println("modulo $modality")
    println(settings.permissions)
    // Cancelling is only offered when the operator holds the permission for the ticket's modality
    if (modality == "2p500" && settings.permissions.contains("cancel_ticket_2p500") || modality == "traditional" && settings.permissions.contains("cancel_ticket_jb") || modality == "loto" && settings.permissions.contains("cancel_ticket_loto")) {
        Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The button reacts to taps for every status but calls clickCancel only when status is
            // "pending". Other statuses are dimmed to 65% opacity instead of being disabled.
            Button(onClick = { if (status == "pending") clickCancel() }, modifier = Modifier.weight(0.5f).defaultMinSize(minWidth = 1.dp, minHeight = 1.dp).then(if (status != "pending") Modifier.alpha(0.65f) else Modifier), shape = RoundedCornerShape(0.dp), colors = ButtonDefaults.buttonColors(containerColor = green600), contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp)) { TicketsScreenCancelLabel(this) }
            // This empty row takes weight 0.7 against the button's 0.5, so the button gets about
            // 0.5 / 1.2 ≈ 42% of the row width.
            Row(modifier = Modifier.weight(0.7f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            }
        }
    }
}

@Composable
fun TicketsScreen(controller: NavController? = null, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val model = LocalAuth.current
    val coroutineScope = rememberCoroutineScope()
    val token = model.user_token.collectAsState()
    val settings = model.appSettings.collectAsState()
    val isTokenComplete = model.isTokenLoaded.collectAsState()
    // Read once on first composition. Later changes to model.ticketSearch don't reseed this
    // screen, and the value stays null for the screen's lifetime when nothing was cached.
    val cachedTicketSearch = remember { model.ticketSearch.value }
    val statusList by remember { mutableStateOf(generateStatus()) }
    // Restores the cached status by id, falling back to the first entry, "all".
    val searchStatusState = remember { mutableStateOf(statusList.firstOrNull { it.id == cachedTicketSearch?.status_id } ?: statusList[0]) }
    var searchStatus by searchStatusState
    val dateList by remember { mutableStateOf(generateDateList()) }
    // The day list is rebuilt relative to today, so a cached date id more than 14 days old no
    // longer matches and the filter falls back to today.
    val searchDayState = remember { mutableStateOf(dateList.firstOrNull { it.id == cachedTicketSearch?.date_id } ?: dateList[0]) }
    var searchDay by searchDayState
    val clientNameState = remember { mutableStateOf(cachedTicketSearch?.client ?: "") }
    var clientName by clientNameState
    val couponState = remember { mutableStateOf(cachedTicketSearch?.coupon ?: "") }
    var coupon by couponState
    val isRequestingState = remember { mutableStateOf(false) }
    val isRequesting by isRequestingState
    val isCancelTicketState = remember { mutableStateOf(false) }
    var isCancelTicket by isCancelTicketState
    // Cached results are shown at once, without a new request.
    val ticketListState = remember { mutableStateOf(cachedTicketSearch?.tickets ?: emptyList<BetTicketItem>()) }
    val ticketList by ticketListState
    val ticketErrorState = remember { mutableStateOf(cachedTicketSearch?.error ?: false) }
    val ticketError by ticketErrorState
    val ticketToCancelState = remember { mutableStateOf<BetTicketItem?>(null) }
    var ticketToCancel by ticketToCancelState

    // Local wrapper that binds this screen's state holders, so callers pass only the two filter
    // ids.
    suspend fun handleSearch(searchStatus: String, searchDay: String) = handleSearch(isRequestingState, token, clientNameState, couponState, model, ticketErrorState, ticketListState, searchStatus, searchDay)

    fun handleOpenTicket(item: TicketList) {
        when (item.modality) {
            "2p500" -> controller?.navigate("loto-ticket/${item.id}")
            "traditional" -> {
                model.setJbTicketId(item.id)
                controller?.navigate("jb-ticket")
            }

            else -> {
                controller?.navigate("loto-ticket/${item.id}")
            }
        }
    }

    // Binds the screen's state into the shared cancel routine, including the current filters used
    // for the reload.
    suspend fun handleCancelTicket() = handleCancelTicket(isRequestingState, context, ticketToCancelState, token, model, isCancelTicketState, searchStatusState, searchDayState, clientNameState, couponState, ticketErrorState, ticketListState)

    // Keyed on the token-loaded flag, so it runs on first composition and again whenever that flag
    // changes. Because cachedTicketSearch keeps its first-composition value, a screen that started
    // without a cache searches again at that point, now with the loaded token.
    LaunchedEffect(isTokenComplete.value) {
        model.setTitle("Bilhetes")
        if (cachedTicketSearch == null) {
            handleSearch(searchStatus.id, searchDay.id)
        }
    }

    // Shown during both searches and cancels, since both use the same flag.
    if (isRequesting) {
        DialogLoader()
    }

    if (isCancelTicket) {
        // The flag is true while the dialog is shown, so a dismiss outside the buttons flips it to
        // false.
        AlertDialog({ isCancelTicket = !isCancelTicket }, confirmButton = {
            Button(onClick = {
                coroutineScope.launch {
                    // The confirm button can be tapped again while the call runs;
                    // handleCancelTicket refuses a second run while the loading flag is set.
                    handleCancelTicket()
                }
            }, colors = ButtonDefaults.buttonColors(containerColor = red400)) { TicketsScreenConfirmLabel(this) }
        }, dismissButton = {
            Button(onClick = { isCancelTicket = false }) { TicketsScreenCloseLabel(this) }
        }, title = { TicketsScreenCancelDialogTitle() }, text = { Text("Cancelar o bilhete de código: ${ticketToCancel?.cupom} ?", fontSize = 18.sp) })
    }

    Box(modifier.fillMaxSize().background(Color.White)) {
        // Bottom padding of 185dp lets the last card scroll clear of the filter panel, which is
        // drawn over the list at the bottom of the Box.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 15.dp, top = 35.dp, end = 15.dp, bottom = 185.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
            // Ticket ids serve as item keys, so they must be unique within one result list.
            items(ticketList, key = { it.id }) { item ->
                TicketComponent(item, onOpenTicket = OpenTicketHandler(controller, item), onCancel = {
                    ticketToCancel = it
                    isCancelTicket = true
                })
            }
        }

        // The empty state appears only when no request is running, so it doesn't flash behind the
        // loader.
        if (!isRequesting && ticketList.isEmpty()) {
            Column(Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(horizontal = 25.dp).padding(top = 80.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // The error flag chooses between a connection message with a retry button and a
                // plain "no tickets" message.
                Text(if (ticketError) "Não foi possível carregar os bilhetes. Verifique a conexão e tente novamente." else "Nenhum bilhete encontrado.", color = Color.Gray, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)

                if (ticketError) {
                    Spacer(Modifier.size(15.dp))

                    Button(onClick = {
                        coroutineScope.launch {
                            // Retry uses the current filters, including any client or coupon text
                            // typed since the failed search.
                            handleSearch(searchStatus.id, searchDay.id)
                        }
                    }, shape = RoundedCornerShape(3.dp)) { TicketsScreenRetryLabel(this) }
                }
            }
        }
        // Aligned to the bottom of the Box with a white background, so the panel covers the list
        // scrolling underneath it.
        Row(Modifier.fillMaxWidth().align(Alignment.BottomCenter).background(Color.White).padding(top = 15.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.size(5.dp))
                    Spacer(Modifier.size(5.dp))

                    // Choosing a status stores it and searches at once with the current day; the
                    // day picker below works the same way.
                    Select(searchStatus.label, options = statusList, Modifier.weight(1f), onClick = {
                        coroutineScope.launch {
                            searchStatus = it
                            handleSearch(searchStatus.id, searchDay.id)
                        }
                    })

                    Spacer(Modifier.size(5.dp))

                    Select(searchDay.label ?: "Dia", options = dateList, Modifier.weight(1f), onClick = {
                        coroutineScope.launch {
                            searchDay = it
                            handleSearch(searchStatus.id, searchDay.id)
                        }
                    })

                    Spacer(Modifier.size(5.dp))
                }

                Spacer(Modifier.size(5.dp))

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.size(5.dp))
                    // Typing only updates state. The client and coupon values reach the API on the
                    // next search, when handleSearch reads clientNameState and couponState.
                    OutlinedTextField(value = clientName, onValueChange = { clientName = it }, modifier = Modifier.weight(1f).height(55.dp), label = { TicketsScreenClientLabel() }, singleLine = true)

                    Spacer(Modifier.size(5.dp))

                    OutlinedTextField(value = coupon, onValueChange = { coupon = it }, modifier = Modifier.weight(1f).height(55.dp), label = { TicketsScreenCouponLabel() }, singleLine = true)

                    Spacer(Modifier.size(5.dp))
                }

                Row(Modifier.fillMaxWidth().padding(start = 5.dp, top = 14.dp, end = 5.dp, bottom = 5.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // The only control that applies edited client or coupon text without also
                    // changing status or day.
                    Button(onClick = {
                        coroutineScope.launch {
                            handleSearch(searchStatus.id, searchDay.id)
                        }
                    }, modifier = Modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(3.dp)) { TicketsScreenSearchLabel(this) }
                }

                Spacer(Modifier.size(5.dp))
            }
        }
    }
}
