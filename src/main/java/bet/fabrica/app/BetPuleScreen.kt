/*
 * Builds the checkout screen for a bet slip and sends the ticket to the server. BetPuleScreen
 * reads the selections, totals, amount, PIN and featured ticket from the AuthViewModel flows. It
 * keeps its own dialog, client, CPF and error state in remembered MutableState holders. It passes
 * those holders into top-level suspend functions, which write results back into them.
 * handleRegisterBet checks the slip and builds one request that merges single hunches with
 * bet-builder selections. It then either hands a pending payment to the screen through pixPayment
 * or calls finishBet, which clears the slip and navigates to the ticket. One shared busy flag,
 * onRequest, drives the loader, disables the action buttons and blocks a second registration while
 * one is running.
 */
package bet.fabrica.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bet.fabrica.app.ui.theme.blue700
import bet.fabrica.app.ui.theme.green700
import bet.fabrica.app.ui.theme.orange700
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.HunchType
import bet.fabrica.app.ui.theme.gray300
import bet.fabrica.app.ui.theme.gray400
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.red400
import bet.fabrica.app.ui.theme.slate950
import bet.fabrica.app.ui.theme.yellow100
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Locale
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import bet.fabrica.app.state.BetBuilderBlock
import bet.fabrica.app.state.FeaturedTicketContext
import bet.fabrica.app.state.PinBetReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Draws a fixed footer layout: a quote row, an amount field with a read-only field beside it, and
 * three colored buttons. It holds no state. Its fields are bound to constant values and every
 * callback is empty, so it renders the same way on every composition.
 */
@Composable
fun FooterItem() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .wrapContentHeight()
            .padding(horizontal = 10.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the two labels to opposite edges of the full-width row.
        Row(
            modifier=Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                "Cotação: ",
                style = MaterialTheme.typography.bodyLarge,

                fontWeight = FontWeight.Bold,
                )
            Text(

                "Retorno possível",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,

            )
        }
        Spacer(modifier = Modifier.size(10.dp))
        // The row has a fixed height of 44 dp and both inputs use fillMaxHeight, so they match in
        // height. Each input has weight(1f), so they split the width left over after the 10 dp
        // spacer equally.
        Row(
            modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp, vertical = 10.dp)     // cria espaços em cima/baixo/direita/esquerda
            .height(44.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ){
            // The modifier order matters. clip comes before background so the white fill gets the
            // rounded corners. The border follows, and padding comes last so it acts as inner
            // padding inside the border. The decorationBox only calls innerTextField, so no
            // placeholder or label is drawn.
            BasicTextField(
                value="",
                onValueChange={},
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.White)
                    .border(
                        width = 1.dp,
                        color = Color.Gray,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 14.dp),

                textStyle = TextStyle(
                    fontSize = 18.sp,
                ),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,// Ação do enter
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    innerTextField()
                },
            )
            Spacer(modifier = Modifier.size(10.dp))
            OutlinedTextField(
                value = "Nome",
                onValueChange = {},
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .clip(RoundedCornerShape(4.dp)),
                readOnly = true,
                textStyle = TextStyle(     // usado para definir o estilo da font do textfield
                    fontWeight = FontWeight.Normal
                ),
                placeholder = {
                    Text(15.toString())
                },
                trailingIcon= {
                          Icon(
                              Icons.Default.KeyboardArrowDown, "contentDescription",
                          )
                },
            )
        }
        Spacer(modifier = Modifier.size(10.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 5.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ){
            // defaultMinSize(1.dp, 1.dp) lowers the Material button's built-in minimum size. The
            // button's size then follows its contentPadding. The three buttons each take
            // weight(1f), so they get equal widths.
            Button(
                onClick = {},
                modifier= Modifier
                    .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
                    .weight(1f),
                shape = RoundedCornerShape(4.dp),
                colors= ButtonDefaults.buttonColors(
                    containerColor = orange700,
                ),
                contentPadding = PaddingValues(horizontal=15.dp, vertical=14.dp), // define o tamanho do padding interno

            ){

            }
            Spacer(modifier = Modifier.size(10.dp))
            Button(
                onClick = {},
                modifier= Modifier
                    .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
                    .weight(1f),
                shape = RoundedCornerShape(4.dp),
                colors= ButtonDefaults.buttonColors(
                    containerColor = blue700,
                ),
                contentPadding = PaddingValues(horizontal=15.dp, vertical=14.dp), // define o tamanho do padding interno
            ){
            }
            Spacer(modifier = Modifier.size(10.dp))
            Button(
                onClick = {},
                modifier= Modifier
                    .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp) // define o tamanho mínimo do botão sem limitar o máximo
                    .weight(1f),
                shape = RoundedCornerShape(4.dp),
                colors= ButtonDefaults.buttonColors(
                    containerColor = green700,
                ),
                contentPadding = PaddingValues(horizontal=15.dp, vertical=14.dp), // define o tamanho do padding interno
            ){

            }
        }
    }
}

/**
 * Loads the client names for the current token and operator into clients. The first parameter is
 * set to true for the length of the call and back to false afterwards. The screen passes its
 * onRequest flag here, so its shared loader covers this fetch.
 */
suspend fun handleGetClients(
    clientLoaded: MutableState<Boolean>,
    clients: MutableState<List<String>>,
    userToken: State<String?>,
    model: AuthViewModel
) {
    try {
        clientLoaded.value = true
        // The token is read with !!, so a null token throws inside the try. Control then goes to
        // the catch instead of reaching the request.
        val response: List<String> = getClientNames(userToken.value!!, model.operator.value)
        // The flag is cleared before the list is assigned. The success path and the catch both end
        // with the flag set to false.
        clientLoaded.value = false
        clients.value = response
    } catch (_: Exception) {
        // Any failure leaves clients untouched, whether it is a missing token or an error from
        // getClientNames. Only the loading flag is reset, so the loader never stays stuck.
        clientLoaded.value = false
    }
}

/**
 * Composes the checkout screen. It collects the model's flows with collectAsState, so any change
 * in the model recomposes the screen. Dialogs are opened by flipping remembered booleans, and each
 * dialog is drawn only while its flag or value is set. Every network action follows one pattern:
 * set onRequest to true, then launch a suspend helper on scope that receives onRequest and the
 * other states it must update. The call to Calendar.getInstance() discards its result.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BetPuleScreen(
    controller: NavController? = null,
    modifier: Modifier = Modifier
) {
    Calendar.getInstance()
    val model = LocalAuth.current
    val context = LocalContext.current
    val userToken = model.user_token.collectAsState()
    val appSettings = model.appSettings.collectAsState()
    val betAppSettings = model.betAppSettings.collectAsState()
    val isTokenLoaded = model.isTokenLoaded.collectAsState()
    val customTheme = model.customTheme.collectAsState()
    val betAmount = model.betAmount.collectAsState()
    val featuredTicket = model.featuredTicket.collectAsState()
    val totalCotation = model.totalCotation.collectAsState()
    val possibleAward = model.possibleAward.collectAsState()
    // This sentinel text means no client has been chosen. handleRegisterBet compares clientName
    // against this exact string to refuse registration, so the two literals must stay identical.
    val clientName = remember { mutableStateOf("Selecione um cliente:") }
    val pinBetReference = model.pinBetReference.collectAsState()
    val clipboardManager = LocalClipboardManager.current
    // onRequest is the shared busy flag. While it is true, DialogLoader is shown, the Corrigir and
    // Criar Aposta buttons are disabled and dimmed, and handleRegisterBet returns at once.
    val onRequest = remember { mutableStateOf(false) }
    val dialogLoader = remember { mutableStateOf(false) }
    val dialogRegisterBet = remember { mutableStateOf(false) }
    // When this is non-null, DialogBetPixQrcode is shown for that ticket response.
    // handleRegisterBet sets it when the server asks for a payment check.
    val pixPayment = remember { mutableStateOf<BetTicketResponse?>(null) }
    // Holds the CPF typed in the bottom sheet. It is sent as user_document only on the PIX path,
    // and only when it is non-empty.
    val document = remember { mutableStateOf("") }
    val dialogDocument = remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()
    val showDialogSelectClient = remember { mutableStateOf(false) }
    val showErrorDialog = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val snackbarMessage = remember { mutableStateOf("") }
    val snackbarVisible = remember { mutableStateOf(false) }
    val dialogAddClient = remember { mutableStateOf(false) }
    val addClientName = remember { mutableStateOf("") }
    val pendingAction = remember { mutableStateOf<Any?>(null) }
    val pendingResult = remember { mutableStateOf<Any?>(null) }
    val clients = remember { mutableStateOf(emptyList<String>()) }
    val loaded = remember { mutableStateOf(false) }
    val selectedPrematchEvent = model.selectedPrematchEvent.collectAsState()
    val hunches = model.betSelections.collectAsState()
    val builderHunches = model.builderHunches.collectAsState()
    // Per-selection errors returned by the server. Both single hunches and builder selections are
    // matched to them by id. When the list is non-empty, the affected cards turn red and Criar
    // Aposta is replaced by Corrigir.
    val hunchErrors = remember { mutableStateOf(emptyList<BetHunchErrorItem>()) }
    val scope = rememberCoroutineScope()

    // Keyed on isTokenLoaded, so the block runs on first composition and runs again each time that
    // value changes, fetching the client list each time. loaded is set to true before the fetch
    // starts. After that, the loader condition depends only on onRequest, which handleGetClients
    // raises for the length of the request.
    LaunchedEffect(isTokenLoaded.value) {
        model.setTitle("Finalizar Aposta")
        // The model's default client replaces the sentinel only when it is non-blank. Otherwise
        // the sentinel stays, and registering is refused until a client is picked from the list.
        if (!model.clientDefaultName.value.isNullOrBlank()) {
            clientName.value = model.clientDefaultName.value!!
        }
        loaded.value = true
        handleGetClients(onRequest, clients, userToken, model)
    }

    // Loader while a request runs or before the first load finishes
    if(onRequest.value || !loaded.value){
        DialogLoader()
    }

    // Offers two ways forward. Informar CPF closes this dialog and opens the CPF sheet. Registrar
    // closes it and launches registerCashBet with the same state set the other register calls
    // receive. In both cases the dialog flag is cleared first, so the dialog does not come back on
    // the next recomposition.
    if(dialogRegisterBet.value){
        AlertDialog(
            onDismissRequest = { dialogRegisterBet.value = false },
            confirmButton = {
                Button(
                    onClick = {
                        dialogRegisterBet.value = false
                        dialogDocument.value = true
                    }
                ) {
                    Text("Informar CPF")
                }
            },
            modifier = Modifier.padding(5.dp),
            dismissButton = {
                OutlinedButton(
                    onClick = {
                        dialogRegisterBet.value = false
                        scope.launch {
                            registerCashBet(onRequest, hunchErrors, hunches, builderHunches, showErrorDialog, errorMessage, clientName, pinBetReference, userToken, model, context, betAmount, document, featuredTicket, pixPayment, scope, snackbarMessage, snackbarVisible, controller)
                        }
                    }
                ) {
                    Text("Registrar")
                }
            },
            title = null,
            text = {
                Text("Cadastro necessário")
            }
        )
    }

    // The QR dialog exists only while pixPayment holds a value. onClose sets it to null, which
    // removes the dialog. Confirming passes the captured payment, onRequest and pixPayment to
    // handlePaymentConfirmed.
    pixPayment.value?.let { payment ->
        DialogBetPixQrcode(
            content = payment,
            operator = model.operator.value,
            confirmPayment = {
                handlePaymentConfirmed(
                    model,
                    context,
                    scope,
                    controller,
                    onRequest,
                    pixPayment,
                    payment
                )
            },
            onClose = {
                pixPayment.value = null
            }
        )
    }

    // Bottom sheet that asks for the bettor's CPF before the PIX registration.
    if(dialogDocument.value){
        ModalBottomSheet(
            onDismissRequest = { dialogDocument.value = false },
            sheetState = sheetState
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 30.dp),
            ) {
                Text(
                    text = "CPF do apostador",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.size(4.dp))
                Text(
                    text = "A banca exige o CPF para gerar o PIX desta aposta.",
                    fontSize = 14.sp,
                    color = gray400
                )
                Spacer(modifier = Modifier.size(15.dp))
                OutlinedTextField(
                    value = document.value,
                    onValueChange = { typed -> document.value = cpfDigits(typed) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold
                    ),
                    placeholder = {
                        Text("000.000.000-00")
                    },
                    visualTransformation = CpfVisualTransformation,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(4.dp)
                )
                Spacer(modifier = Modifier.size(20.dp))
                Button(
                    onClick = {
                        dialogDocument.value = false
                        scope.launch {
                            registerPixBet(onRequest, hunchErrors, hunches, builderHunches, showErrorDialog, errorMessage, clientName, pinBetReference, userToken, model, context, betAmount, document, featuredTicket, pixPayment, scope, snackbarMessage, snackbarVisible, controller)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    enabled = document.value.length == 11,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = green600
                    )
                ) {
                    Text("Confirmar")
                }
            }
        }
    }

    // Lists the loaded clients with a search field. Picking one sets clientName and closes the
    // dialog. An empty list shows an empty card.
    if (showDialogSelectClient.value){
        Dialog(
            onDismissRequest = {
                showDialogSelectClient.value = !showDialogSelectClient.value
            }
        ) {
            // The client card receives the same MutableState holders it reads and writes, so a
            // choice made there updates clientName and the dialog flag of this screen.
            BetPuleScreenClientCard(clients, clientName, showDialogSelectClient).Content()
        }
    }

    // AddClientForm takes the new client name in addClientName and sends it.
    if(dialogAddClient.value){
        Dialog(
            onDismissRequest = {
                dialogAddClient.value = !dialogAddClient.value
            }
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .padding(10.dp),
                shape = RoundedCornerShape(6.dp)
            ) {
                // with(...) makes the form instance the receiver so Content() is called on it. The
                // form gets clients and dialogAddClient, so it can update the list and close this
                // dialog.
                with(AddClientForm(addClientName, customTheme, onRequest, scope, context, userToken, model, dialogAddClient, clients)) { Content() }
            }

        }
    }

    // The Box stacks three layers. The scrolling list fills it, the footer is aligned to the
    // bottom over the list, and the snackbar is aligned to the top. Later children are drawn above
    // earlier ones.
    Box(
        modifier
            .fillMaxSize()
            .background(yellow100)
    ){
        // Only this column scrolls. The footer is a sibling in the Box, so it stays fixed at the
        // bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 5.dp, vertical = 10.dp)
                .background(yellow100)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "PALPITES",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // The PIN card is drawn only when a PIN reference exists. The !! on the coupon read
            // relies on this check within the same composition.
            if(pinBetReference.value != null){
                Spacer(modifier = Modifier.size(10.dp))
                Column(
                    modifier = Modifier.padding(5.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(customTheme.value.secondary, RoundedCornerShape(8.dp))
                            .padding(horizontal = 5.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "PIN: ${pinBetReference.value!!.coupon}",
                            modifier = Modifier.weight(0.7f),
                            color = customTheme.value.secondaryText,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        IconButton(
                            onClick = {
                                onRequest.value = true
                                scope.launch {
                                    dropPinBetAfterDelay(model, onRequest)
                                }
                            }
                        ) {
                            Icon(
                                Icons.Filled.Close,
                                contentDescription = null
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.size(5.dp))

            // Bet-builder blocks are listed before the single hunches.
            builderHunches.value.forEach { hunch ->
                val hasError = hunch.selections.any (
                    predicate = { hunchErrors.value.any { error-> (error.id == it.id) } }
                )
                Column(
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .clip(RoundedCornerShape(8.dp))
                        .padding(5.dp)
                        .border(2.dp, slate950, RoundedCornerShape(8.dp))
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                if (hasError) red400 else blue700,
                                RoundedCornerShape(8.dp, 8.dp, 0.dp, 0.dp)
                            )
                            .padding(horizontal = 5.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if(hasError){
                                Icon(
                                    Icons.Filled.WarningAmber,
                                    contentDescription = null,
                                    tint = Color.White
                                )
                                Spacer(modifier = Modifier.size(5.dp))
                            }
                            Text(
                                "${hunch.home} x ${hunch.away}",
                                modifier = Modifier.weight(0.7f),
                                color = Color.White,
                                style = MaterialTheme.typography.titleMedium
                            )
                            IconButton(
                                onClick = {
                                    onRequest.value = true
                                    scope.launch {
                                        removeBuilderBlockAfterDelay(model, hunch, onRequest)
                                    }
                                },
                                colors = IconButtonDefaults.iconButtonColors(
                                    contentColor = Color.White
                                )
                            ) {
                                Icon(
                                    Icons.Filled.Close,
                                    contentDescription = null
                                )
                            }
                        }
                    }
                    Text(
                        "Criar Aposta (${hunch.selections.count()}/${model.getSellerBuilderConfig().max_hunches})",
                        modifier = Modifier.padding(horizontal = 5.dp),
                        color = blue700,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    hunch.selections.forEach { selection ->
                        val item = hunchErrors.value.find { r -> r.id == selection.id }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (item != null) Modifier.background(red400.copy(alpha = 0.1f))
                                    else Modifier
                                )
                                .padding(horizontal = 5.dp, vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                modifier = Modifier.weight(1f)
                            ) {
                                if (item != null) {
                                    Text(
                                        item.error,
                                        color = red400,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                                Text(selection.market, style = MaterialTheme.typography.bodyMedium)
                                Text(
                                    selection.option,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                            Icon(
                                Icons.Filled.Close,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(16.dp)
                                    .clickable {
                                        // Removing a single builder selection goes straight to the
                                        // model by event_id and odd_id. It does not set onRequest
                                        // or wait.
                                        model.removeBuilderSelection(hunch.event_id, selection.odd_id)
                                    }
                            )
                        }
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 5.dp),
                            thickness = 0.5.dp,
                            color = if (item != null) red400.copy(alpha = 0.3f) else gray300
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(5.dp),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text("Cotação combinada:", style = MaterialTheme.typography.titleMedium)
                        // The combined price is shown as the string stored on the block. The
                        // Corrigir handler recomputes it after corrections.
                        Text(
                            hunch.price,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
                Spacer(modifier = Modifier.size(15.dp))
            }

            // Single hunches follow the builder blocks. Each one looks up its own error by the
            // hunch id.
            hunches.value.forEach { hunch ->
                val item = hunchErrors.value.find { r -> r.id == hunch.id }
                Column(
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .clip(RoundedCornerShape(8.dp))
                        .padding(5.dp)
                        .border(2.dp, slate950, RoundedCornerShape(8.dp)),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                if (item != null) red400 else customTheme.value.secondary,
                                RoundedCornerShape(8.dp, 8.dp, 0.dp, 0.dp)
                            )
                            .padding(horizontal = 5.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if(item != null){
                                Icon(
                                    Icons.Filled.WarningAmber,
                                    contentDescription = "Tem erro"
                                )
                                Spacer(modifier = Modifier.size(5.dp))
                            }
                            Text("${hunch.home} x ${hunch.away}",
                                modifier = Modifier.weight(0.7f),
                                color = customTheme.value.secondaryText,
                                style = MaterialTheme.typography.titleMedium
                            )
                            // Follows the same pattern as the other close buttons: raise
                            // onRequest, then launch addHunchAfterDelay with this hunch and the
                            // flag.
                            IconButton(
                                onClick = {
                                    onRequest.value = true
                                    scope.launch {
                                        addHunchAfterDelay(model, hunch, onRequest)
                                    }
                                },
                                colors = IconButtonDefaults.iconButtonColors(
                                    contentColor = Color.White
                                )
                            ) {
                                Icon(
                                    Icons.Filled.Close,
                                    contentDescription = null,
                                    tint = customTheme.value.secondaryText
                                )
                            }
                        }
                    }
                    Column(
                        modifier = Modifier.padding(5.dp)
                    ) {
                        if (item != null) {
                            Text(item.error, style = MaterialTheme.typography.titleSmall)
                        }
                        Text(
                            if (hunch.type == HunchType.PREMATCH) "Tipo: Pré-jogo" else "Tipo: Ao vivo",
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(hunch.market, style = MaterialTheme.typography.titleLarge)
                        Text(
                            hunch.option,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text("Cotação: ${hunch.price}", style = MaterialTheme.typography.titleMedium)
                    }
                }
                Spacer(modifier = Modifier.size(15.dp))
            }

            // A 250 dp spacer at the end of the list lets the last cards scroll above the footer,
            // which covers the bottom of the Box.
            Spacer(modifier = Modifier
                .size(250.dp)
            )
        }
        // The fixed footer shows the featured banner, the totals, the amount and client inputs,
        // and the action buttons.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .background(Color.White)
                .wrapContentHeight()
                .padding(horizontal = 10.dp, vertical = 15.dp)
        ) {
            // The banner appears only when a featured ticket context exists. A null title falls
            // back to the default label.
            featuredTicket.value?.let { featured ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Icon(
                        Icons.Filled.RocketLaunch,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = green600
                    )
                    Spacer(Modifier.size(5.dp))
                    Text(
                        featured.title?.uppercase() ?: "APOSTA EM DESTAQUE",
                        modifier = Modifier.weight(1f),
                        color = green600,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // When boost_cotation is positive, the original ticket_cotation is shown
                    // struck through with two decimals. For example, 3.456 becomes "3.46".
                    // Locale.US makes the decimal separator a dot whatever the device locale.
                    if (featured.boost_cotation > 0.0f) {
                        Text(
                            String.format(Locale.US,"%.2f",featured.ticket_cotation),
                            color = gray400,
                            fontSize = 12.sp,
                            textDecoration = TextDecoration.LineThrough
                        )
                    }
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "Cotação: ${totalCotation.value}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
                Text(
                    "Retorno possível R$ ${possibleAward.value}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(modifier = Modifier.size(10.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp, vertical = 10.dp)
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Typed text goes only to model.onBetAmountChange, and the field shows whatever
                // the betAmount flow emits next. The model therefore decides what the field
                // finally holds.
                BasicTextField(
                    value =  betAmount.value,
                    onValueChange = {
                        model.onBetAmountChange(it)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.White)
                        .border(1.dp, Color.Gray, RoundedCornerShape(4.dp))
                        .padding(horizontal = 12.dp, vertical = 14.dp),
                    // The amount is fixed when the featured ticket sets one
                    readOnly = featuredTicket.value?.let { it.bet_amount > 0.0f } ?: false,
                    textStyle = TextStyle(fontSize = 18.sp),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    minLines = 1,
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // The "Valor" hint is drawn under the inner field only while the
                            // amount is empty.
                            if (betAmount.value.isEmpty()) {
                                Text("Valor", color = Color.Gray)
                            }
                            innerTextField()
                        }
                    }
                )
                Spacer(modifier = Modifier.size(10.dp))
                // The field is read-only and its onValueChange does nothing. It only shows
                // clientName. Tapping the field or its trailing icon opens the client picker.
                OutlinedTextField(
                    value = clientName.value,
                    onValueChange = {

                    },
                    modifier = Modifier
                        .weight(1.2f)
                        .height(48.dp)
                        .background(Color.White)
                        .border(1.dp, Color.Gray, RoundedCornerShape(4.dp))
                        .padding(0.dp)
                        .clickable {
                            showDialogSelectClient.value = true
                        },
                    readOnly = true,
                    textStyle = TextStyle(fontSize = 14.sp),
                    label = null,
                    trailingIcon = {
                        IconButton(
                            onClick = {
                                showDialogSelectClient.value = true
                            }
                        ) {
                            Icon(
                                Icons.Filled.ArrowDropDown,
                                contentDescription = null
                            )
                        }
                    },
                    singleLine = true,
                    minLines = 1
                )
            }
            Spacer(modifier = Modifier.size(10.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Cancelar raises onRequest, then launches clearBetSelectionsAfterDelay with the
                // model and the flag.
                Button(
                    onClick = {
                        onRequest.value = true
                        scope.launch {
                            clearBetSelectionsAfterDelay(model, onRequest)
                        }
                    },
                    modifier = Modifier
                        .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
                        .weight(1f),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = orange700
                    ),
                    contentPadding = PaddingValues(horizontal = 15.dp, vertical = 14.dp)
                ) {
                    Text("Cancelar")
                }
                Spacer(modifier = Modifier.size(10.dp))
                Button(
                    onClick = {
                        dialogAddClient.value = true
                    },
                    modifier = Modifier
                        .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
                        .weight(1f),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = blue700
                    ),
                    contentPadding = PaddingValues(horizontal = 15.dp, vertical = 14.dp)
                ) {
                    Text("Adicionar cliente")
                }
                Spacer(modifier = Modifier.size(10.dp))
                // The button slot toggles. While hunchErrors has entries it shows Corrigir,
                // otherwise Criar Aposta. A failed registration that returns hunch errors
                // therefore swaps the button.
                if (hunchErrors.value.isNotEmpty()) {
                    Button(
                        onClick = {
                            onRequest.value = true
                            // Apply the corrected prices reported by the server
                            val list = ArrayList<HunchModel>()
                            for (hunch in hunches.value) {
                                val item = hunchErrors.value.find { r -> r.id == hunch.id }
                                if (item != null) {
                                    if (item.action == "up_price") {
                                        list.add(hunch.copy(price = item.correct_price.toString()))
                                        continue
                                    }
                                    println("Ação desconhecida")
                                } else {
                                    list.add(hunch.copy())
                                }
                            }
                            val blocks = builderHunches.value.mapNotNull { block ->
                                val selections = block.selections.filter { selection ->
                                    val item = hunchErrors.value.find { r -> r.id == selection.id }
                                    item == null || (item.action == "up_price" && item.correct_price != null)
                                }.map { selection ->
                                    val item = hunchErrors.value.find { r -> r.id == selection.id }
                                    if (item != null && item.action == "up_price" && item.correct_price != null) {
                                        selection.copy(price = item.correct_price.toString())
                                    } else {
                                        selection
                                    }
                                }
                                // A block left with no selections is dropped by mapNotNull.
                                // Otherwise the block price is recomputed from the kept
                                // selections, the seller builder config and the pair_correlation
                                // rule, then formatted to two decimals.
                                if (selections.isEmpty()) {
                                    null
                                } else {
                                    block.copy(
                                        selections = selections,
                                        price = String.format(
                                            "%.2f",
                                            calculateBetBuilderOdd(
                                                selections,
                                                model.getSellerBuilderConfig(),
                                                model.getBuilderRules().pair_correlation
                                            )
                                        )
                                    )
                                }
                            }
                            Thread.sleep(750L)
                            model.setAllSelections(list)
                            model.setBuilderHunches(blocks)
                            hunchErrors.value = emptyList()
                            onRequest.value = false
                        },
                        modifier = Modifier
                            .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
                            .weight(1f)
                            .then(if (!onRequest.value) Modifier else Modifier.alpha(0.35f)),
                        enabled = !onRequest.value,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = orange700
                        ),
                        contentPadding = PaddingValues(horizontal = 15.dp, vertical = 14.dp)
                    ) {
                        Text("Corrigir")
                    }
                } else {
                    Button(
                        onClick = {
                            requestRegister(onRequest, hunchErrors, hunches, builderHunches, showErrorDialog, errorMessage, clientName, pinBetReference, userToken, model, context, betAmount, document, featuredTicket, pixPayment, snackbarMessage, snackbarVisible, controller, dialogDocument, scope, betAppSettings, dialogRegisterBet)
                        },
                        modifier = Modifier
                            .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
                            .weight(1f)
                            .then(if (!onRequest.value) Modifier else Modifier.alpha(0.35f)),
                        enabled = !onRequest.value,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = green700
                        ),
                        contentPadding = PaddingValues(horizontal = 15.dp, vertical = 14.dp)
                    ) {
                        Text("Criar Aposta")
                    }
                }
            }
        }
        // The snackbar is shown while snackbarVisible is true. It slides down from above its own
        // height and fades, then slides back up when hidden.
        AnimatedVisibility(
            visible = snackbarVisible.value,
            modifier = Modifier.align(Alignment.TopCenter).padding(16.dp),
            enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(red400)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ){
                Text(
                    "Atenção",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    snackbarMessage.value,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

        }
    }
}

/**
 * Shows a message for durationMillis, 5000 ms by default. Each call starts its own coroutine on
 * scope. Each coroutine sets snackbarVisible to false when its own delay ends, whichever message
 * is showing at that moment.
 */
fun showSnackbar(
    scope: CoroutineScope,
    snackbarMessage: MutableState<String>,
    snackbarVisible: MutableState<Boolean>,
    message: String,
    durationMillis: Long = 5000L,
) {
    scope.launch {
        snackbarMessage.value = message
        snackbarVisible.value = true
        delay(durationMillis)
        snackbarVisible.value = false
    }
}

/**
 * Returns "versionName (versionCode)", for example "1.4.2 (57)", using PackageInfoCompat for the
 * long version code. If the package lookup throws NameNotFoundException, it returns a fixed
 * fallback text. handleRegisterBet sends this string with each ticket.
 */
private fun getAppVersion(context: Context): String {
    return try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        "${packageInfo.versionName} ($versionCode)"
    } catch (e: PackageManager.NameNotFoundException) {
        "versão não identificada"
    }
}

/**
 * Filters the loaded market list by a search text. An empty query restores the full loaded value.
 * Otherwise both the query and each market name pass through normalize, and a market is kept when
 * its name contains the query. filterIsInstance keeps only PrematchMarketItem entries. When
 * loadedMarkets is null, markets becomes null.
 */
private fun handleSearchMarket(
    markets: MutableState<ResponsePrematchMarket?>,
    loadedMarkets: MutableState<ResponsePrematchMarket?>,
    value: String,
) {
    if (value.isEmpty()) {
        markets.value = loadedMarkets.value
        return
    }

    val normalizedQuery = normalize(value)

    val filteredMarkets = loadedMarkets.value?.markets
        ?.filterIsInstance<PrematchMarketItem>()
        ?.filter { normalize(it.market).contains(normalizedQuery) }
        .orEmpty()

    markets.value = loadedMarkets.value?.copy(
        markets = filteredMarkets
    )
}

/**
 * Registers the current slip as one multiple bet. It returns early when a request is running. It
 * then clears the old hunch errors, raises loading and checks that there are selections and that a
 * client is chosen. It builds a BetRequest and calls registerTicket, and the response decides the
 * ending. A pending payment is handed to pixPayment, a success goes through finishBet, and a
 * failure fills the error states and the snackbar. usePix sets use_pix and decides whether the CPF
 * is sent.
 */
public suspend fun handleRegisterBet(
    loading: MutableState<Boolean>,
    errorMessageHunches: MutableState<List<BetHunchErrorItem>>,
    gameList: State<List<HunchModel>>,
    gameListBuilder: State<List<BetBuilderBlock>>,
    hasError: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    clientName: MutableState<String>,
    pinBet: State<PinBetReference?>,
    token: State<String>,
    model: AuthViewModel,
    context: Context,
    betAmount: State<String>,
    document: MutableState<String>,
    featuredContext: State<FeaturedTicketContext?>,
    pixPayment: MutableState<BetTicketResponse?>,
    scope: CoroutineScope,
    snackbarMessage: MutableState<String>,
    snackbarVisible: MutableState<Boolean>,
    navController: NavController?,
    usePix: Boolean,
) {
    // This guard makes a second tap during a running registration a no-op.
    if (loading.value) return

    // Old highlights are cleared before the new attempt, so only errors from this response are
    // shown.
    errorMessageHunches.value = emptyList()
    loading.value = true

    // Each validation failure follows the same four steps: set hasError, store the message, lower
    // loading, and show the snackbar. This is why the button is usable again right after a refused
    // tap.
    if (gameList.value.isEmpty() && gameListBuilder.value.isEmpty()) {
        hasError.value = true
        val message = "Selecione os jogos para continuar"
        errorMessage.value = message
        loading.value = false
        showSnackbar(scope, snackbarMessage, snackbarVisible, message)
        return
    }

    // Compares against the same sentinel that BetPuleScreen uses as the initial clientName.
    if (clientName.value == "Selecione um cliente:") {
        hasError.value = true
        val message = "Informe o cliente do jogo"
        errorMessage.value = message
        loading.value = false
        showSnackbar(scope, snackbarMessage, snackbarVisible, message)
        return
    }

    // The PIN reference is sent as the pin field turned into text, or as null when no PIN card is
    // active.
    val pin = if (pinBet.value != null) pinBet.value!!.pin.toString() else null

    // Bet builder selections are sent as regular hunches marked with the "builder" key
    val hunchesBuilder = gameListBuilder.value.flatMap { block ->
        block.selections.map { selection ->
            HunchModel(
                id = selection.id,
                event_id = block.event_id,
                league_id = block.league_id,
                league = block.league,
                sport = block.sport,
                home = block.home,
                away = block.away,
                type = block.type,
                warning = false,
                odd_id = selection.odd_id,
                price = selection.price,
                market = selection.market,
                option = selection.option,
                bet_amount = "0",
                award_amount = "0",
                mk_id = selection.mk_id,
                op_id = selection.op_id,
                mode = "builder"
            )
        }
    }

    // Single hunches come first in the request, followed by the flattened builder selections.
    val gameListPrepared = gameList.value + hunchesBuilder

    // The request sends betAmount as multiple_amount with bet_mode "multiple", the chosen client,
    // and the featured ticket hash if there is one. The CPF goes in user_document only when usePix
    // is true and document is non-empty.
    val response = registerTicket(
        token.value,
        model.operator.value,
        getAppVersion(context),
        BetRequest(
            pin_reference = pin,
            multiple_amount = betAmount.value,
            client = clientName.value,
            bet_mode = "multiple",
            use_pix = usePix,
            hunches = gameListPrepared,
            user_document = if (usePix && document.value.isNotEmpty()) document.value else null,
            featured_ticket_id = featuredContext.value?.hash,
        )
    )

    if (response.status) {
        val ticketResponse = response.content
        // A successful status with no content is treated as a failure. Loading is lowered and the
        // read error is shown.
        if (ticketResponse == null) {
            loading.value = false
            val message = "Não foi possível ler a resposta do registro"
            hasError.value = true
            errorMessage.value = message
            showSnackbar(scope, snackbarMessage, snackbarVisible, message)
            return
        }

        // A pending payment is handled by the screen before the ticket is shown
        if (ticketResponse.check_payment && ticketResponse.payment_id != null) {
            // Selections are kept and no navigation happens; setting pixPayment hands the
            // ticket to the screen.
            loading.value = false
            pixPayment.value = ticketResponse
            return
        }

        // finishBet takes over lowering loading, after it has cleared the slip.
        finishBet(
            model = model,
            loading = loading,
            navController = navController,
            ticketResponse = ticketResponse,
        )
    } else {
        // A server error message resets loading and is shown in both errorMessage and the
        // snackbar.
        if (response.error.isNotEmpty()) {
            loading.value = false
            hasError.value = true
            errorMessage.value = response.error
            showSnackbar(scope, snackbarMessage, snackbarVisible, response.error)
        }

        // Per-selection errors go to errorMessageHunches. The screen then highlights the matching
        // cards and offers Corrigir.
        if (response.hunch_errors.isNotEmpty()) {
            errorMessageHunches.value = response.hunch_errors
        }
    }

    println("-- handle register bet --- ")
}

/**
 * Clears the bet selections in the model, waits 650 ms and lowers loading. It then opens the
 * ticket route for the returned ticket_id.
 */
suspend fun finishBet(
    model: AuthViewModel,
    loading: MutableState<Boolean>,
    navController: NavController?,
    ticketResponse: BetTicketResponse,
) {
    model.clearBetSelections()

    delay(650)

    loading.value = false

    // Navigation runs on the Main dispatcher, because NavController has to be used on the main
    // thread. When navController is null, nothing is navigated.
    withContext(Dispatchers.Main) {
        navController?.navigate("bet-ticket/${ticketResponse.ticket_id}") {
            // popUpTo with inclusive = false pops the back stack down to an existing entry for the
            // same ticket route, keeping that entry.
            popUpTo("bet-ticket/${ticketResponse.ticket_id}") { inclusive = false }
        }
    }
}
