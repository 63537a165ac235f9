/*
 * Shows the bet slip ("pule") kept in AuthViewModel, with its total, a client name field, per-item
 * error highlights, and buttons to add a guess, cancel or finalize. Finalizing runs handleConfirm,
 * which opens either the gift-number dialog or the confirm dialog, and the chosen path then runs
 * handleRegisterBet. handleRegisterBet sends the request on the IO dispatcher and then either
 * shows errors, opens the QR payment dialog, or clears the slip and moves to "jb-ticket". While
 * the QR dialog is open, checkPaymentStatus polls until payment is confirmed, and
 * qrcodeConfirmedPayment then finishes the same way. All screen state lives in remembered
 * MutableStates that are passed by reference into these helpers. isRequesting switches the whole
 * screen between the content and DialogLoader.
 */
package bet.fabrica.app

import android.content.Context
import android.media.MediaPlayer
import android.widget.Toast
import androidx.activity.compose.BackHandler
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.gray400
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.red400
import bet.fabrica.app.ui.theme.yellow100
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the operator's current value at call time, so a later change to the flow only reaches
 * callers that call this again.
 */
private fun getOperatorStr(model: AuthViewModel): String {
    return model.operator.value
}

/**
 * Suspends the caller while registerBetRequest runs on the IO dispatcher, then returns its
 * JbBetStructure unchanged, so it can be called from the main thread.
 */
suspend fun jbRegisterBet(
    token: String,
    operator: String,
    payload: JbBetRequest,
): JbBetStructure {
    return withContext(Dispatchers.IO) {
        return@withContext registerBetRequest(token, operator, payload)
    }
}

// dialog qrcode
@Composable
fun DialogQrcodeComponent(
    confirmPayment: () -> Unit,
    content: JbBetResponse,
    operator: String,
) {
    // Remembered, so the retry count survives recompositions of this dialog; it starts again at 0
    // each time the dialog enters composition.
    val checkPaymentCounter = remember { mutableIntStateOf(0) }
    // The key true never changes, so polling starts once when the dialog appears and its coroutine
    // is cancelled when the dialog leaves composition.
    LaunchedEffect(true) {
        checkPaymentStatus(checkPaymentCounter, operator, content, confirmPayment)
    }

    // The dismiss request is ignored, so tapping outside or pressing back can't close the dialog;
    // only a confirmed payment, which navigates away, or the card's own controls end it.
    Dialog(onDismissRequest = {}) {
        DialogQrcodeCardContent(content, operator, confirmPayment)()
    }

}

// polls the payment status every 5 seconds until confirmed or after 60 retries
internal suspend fun checkPaymentStatus(
    checkPaymentCounter: MutableIntState,
    operator: String,
    content: JbBetResponse,
    confirmPayment: () -> Unit,
) {
    // The counter is tested before each check, so verification runs for counter values 0 through
    // 60: 61 checks with 60 five-second waits between them, about five minutes in total.
    // payment_id must be non-null; JbPuleScreen only shows the dialog when it is.
    while (true) {
        println("check payment auto ${checkPaymentCounter.intValue}")
        if (checkPaymentCounter.intValue > 60) {
            break
        }
        // confirmPayment is switched to the Main dispatcher because it navigates and changes
        // Compose state; this also holds if a caller runs the loop on another dispatcher.
        if (verifyPaymentStatus(operator, content.payment_id!!)) {
            withContext(Dispatchers.Main) {
                confirmPayment()
            }
            break
        }
        println("check payment - try again")
        // The counter only grows after a failed check, so a confirmed payment stops the loop
        // without incrementing it.
        checkPaymentCounter.intValue += 1
        delay(5000)
    }
}

/**
 * Makes exactly one verification, with no retry and no counter, and calls confirmPayment on the
 * Main dispatcher only when it returns true. A false result is only printed. payment_id must be
 * non-null.
 */
internal suspend fun manualCheckPaymentStatus(
    operator: String,
    content: JbBetResponse,
    confirmPayment: () -> Unit,
) {
    val isPaymentConfirm = verifyPaymentStatus(operator, content.payment_id!!)

    if (isPaymentConfirm) {
        withContext(Dispatchers.Main) {
            confirmPayment()
        }
    }
    println("manual check payment")
    println(isPaymentConfirm)
}

private fun loadJbPuleDefaults(
    clientDefaultName: State<String?>,
    pinGiftNumber: State<String?>,
    clientName: MutableState<String>,
    giftNumber: MutableState<String>,
    lastUpdated: MutableState<Long>,
) {
    val clientDefaultValue = clientDefaultName.value
    if (!clientDefaultValue.isNullOrEmpty()) {
        clientName.value = clientDefaultValue
    }
    val pinGiftNumberValue = pinGiftNumber.value
    if (!pinGiftNumberValue.isNullOrEmpty()) {
        giftNumber.value = pinGiftNumberValue
    }
    // This timestamp is what the screen shows at the top; it is set here and nowhere else in this
    // file.
    lastUpdated.value = System.currentTimeMillis()
}

/**
 * Closes the confirm dialog and raises showQrcode before any response exists, then hands the
 * request to the oldRegisterBet overload on a new IO CoroutineScope that no composable owns. The
 * gift-number flag is always false on this path. controller must be non-null because of the !!
 * assertion.
 */
private fun oldRegisterBet(
    dialogRegisterBet: MutableState<Boolean>,
    showQrcode: MutableState<Boolean>,
    clientName: MutableState<String>,
    jbPule: State<List<JbPuleItem>>,
    giftNumber: MutableState<String>,
    userToken: State<String>,
    model: AuthViewModel,
    errorMessage: MutableState<String>,
    dialogHasError: MutableState<Boolean>,
    controller: NavController?,
    puleErrors: MutableState<List<LotoPuleErrorItem>>,
    context: Context,
) {
    dialogRegisterBet.value = false
    showQrcode.value = true
    val betRequest =
        JbBetRequest(clientName.value, jbPule.value, giftNumber.value, false)
    // The scope is created here and isn't tied to the screen, so the launched work keeps running
    // after the screen leaves composition.
    CoroutineScope(Dispatchers.IO).launch {
        oldRegisterBet(
            userToken,
            model,
            betRequest,
            dialogRegisterBet,
            showQrcode,
            errorMessage,
            dialogHasError,
            controller!!,
            puleErrors,
            context
        )
    }
}

/**
 * Sends the slip and turns the response into UI state. Failure sets the error dialog and/or
 * per-item errors, and both can be set by one response. Success with check_payment opens the QR
 * dialog. Any other success stores the ticket id, resets the slip and navigates on the Main
 * dispatcher.
 */
internal suspend fun handleRegisterBet(
    puleErrors: MutableState<List<LotoPuleErrorItem>>,
    dialogRegisterBet: MutableState<Boolean>,
    userToken: State<String>,
    model: AuthViewModel,
    clientName: MutableState<String>,
    jbPule: State<List<JbPuleItem>>,
    giftNumber: MutableState<String>,
    isRequesting: MutableState<Boolean>,
    showQrcode: MutableState<Boolean>,
    betContent: MutableState<JbBetResponse?>,
    errorMessage: MutableState<String>,
    dialogHasError: MutableState<Boolean>,
    controller: NavController?,
    hasGiftNumber: Boolean
) {
    // Clearing old item errors first means red highlights from a previous attempt don't stay on
    // items the new response no longer reports.
    puleErrors.value = emptyList()
    dialogRegisterBet.value = false
    // The token and operator are read once, so the request uses the values current at the moment
    // of sending.
    val authToken = userToken.value
    val operator = model.operator.value
    val betRequest =
        JbBetRequest(
            clientName.value,
            jbPule.value,
            giftNumber.value,
            hasGiftNumber
        )
    val betResponse = jbRegisterBet(authToken, operator, betRequest)
    // Cleared as soon as any response arrives, which brings the content or the dialogs back in
    // place of DialogLoader.
    isRequesting.value = false
    // If status is false but error and pule_errors are both empty, no message is shown and the
    // screen simply returns to the content.
    if (betResponse.status.not()) {
        if (betResponse.error.isNotEmpty()) {
            errorMessage.value = betResponse.error
            dialogHasError.value = true
        }
        if (betResponse.pule_errors.isNotEmpty()) {
            puleErrors.value = betResponse.pule_errors
        }
    } else {
        // The null check also smart-casts content for check_payment. The QR dialog only appears
        // once betContent has a non-null payment_id.
        if (betResponse.content != null && betResponse.content.check_payment) {
            showQrcode.value = true
            betContent.value = betResponse.content
        } else {
            // Without response content there is no ticket id to store, but the slip is still reset
            // and cleared and navigation still happens.
            dialogRegisterBet.value = false
            if (betResponse.content != null) {
                model.setJbTicketId(betResponse.content.ticket_id)
            }
            model.resetJbSelection()
            model.clearJbPule()
            isRequesting.value = false
            // Navigation runs on the Main dispatcher because this function resumes on whatever
            // dispatcher called it.
            withContext(Dispatchers.Main) {
                navigateAfterRegisterBet(controller)
            }
        }
    }
    println("-- handle register bet --- ")
    println(betResponse)
}

/**
 * Does nothing when controller is null, for example when the screen is built with its default
 * argument.
 */
private fun navigateAfterRegisterBet(controller: NavController?) {
    controller?.navigate("jb-ticket")
}

/**
 * Runs when a QR payment is confirmed. It plays the payment sound, stores the ticket id, resets
 * and clears the slip, and navigates to "jb-ticket". If betContent is already null, the player is
 * released and nothing else happens.
 */
private fun qrcodeConfirmedPayment(
    context: Context,
    betContent: MutableState<JbBetResponse?>,
    model: AuthViewModel,
    isRequesting: MutableState<Boolean>,
    controller: NavController?,
) {
    // The player is created before the null check, so both branches must release it: on completion
    // when it plays, or immediately otherwise.
    val mediaPlayer: MediaPlayer =
        MediaPlayer.create(context, R.raw.payment)
    if (betContent.value != null) {
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
        betContent.value?.let { model.setJbTicketId(it.ticket_id) }
        model.resetJbSelection()
        model.clearJbPule()
        isRequesting.value = false
        // popUpTo("jb-ticket") with inclusive false pops back to an existing "jb-ticket" entry and
        // keeps it, so repeated bets don't pile up ticket screens on the back stack.
        controller?.navigate("jb-ticket") {
            popUpTo("jb-ticket") {
                inclusive = false
            }
        }
    } else mediaPlayer.release()
}

/**
 * Decides which dialog FINALIZAR opens. An empty slip shows a toast and stops. A null jbSettings
 * opens nothing. When the gift number is enabled and the total reaches min_amount_gift_number, the
 * gift-number dialog opens; otherwise the confirm dialog opens. Example: min 10, items 5 and 7.5
 * give a total of 12.5, so the gift dialog opens.
 */
private fun handleConfirm(
    jbPule: State<List<JbPuleItem>>,
    context: Context,
    jbSettings: State<JbSetting?>,
    dialogGiftNumber: MutableState<Boolean>,
    dialogRegisterBet: MutableState<Boolean>,
) {
    if (jbPule.value.isEmpty()) {
        Toast.makeText(context, "Adicione pelo menos um palpite", Toast.LENGTH_SHORT)
            .show()
        return
    }
    if (jbSettings.value != null) {
        val betAmount = totalBetAmount(jbPule)
        // The total is a Double converted to Float, so the comparison is at Float precision; an
        // amount exactly equal to the minimum still qualifies because the test is >=.
        if (jbSettings.value!!.gift_number_enabled
            && betAmount.toFloat() >= jbSettings.value!!.min_amount_gift_number
        ) {
            dialogGiftNumber.value = true
        } else {
            dialogRegisterBet.value = true
        }
    }
}

/**
 * Entry composable for the slip screen. controller may be null, in which case every navigation
 * call in this file is skipped.
 */
@Composable
fun JbPuleScreen(controller: NavController? = null) {
    val model = LocalAuth.current
    val context = LocalContext.current

    // definitions
    val clientNameDefault = "Todos"
    val clientName = remember { mutableStateOf(clientNameDefault) }
    val userToken = model.user_token.collectAsState()
    val isTokenLoaded by model.isTokenLoaded.collectAsState()
    val clientDefaultName = model.clientDefaultName.collectAsState()
    val pinGiftNumber = model.pinGiftNumber.collectAsState()
    val giftNumber = remember { mutableStateOf("") }
    val jbPule = model.jbPule.collectAsState()
    val jbSettings = model.jbSettings.collectAsState()
    val puleErrors = remember { mutableStateOf<List<LotoPuleErrorItem>>(emptyList()) }
    // A MutableLongState, passed where MutableState<Long> is expected and read through longValue
    // for display.
    val lastUpdated = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val betContent = remember { mutableStateOf<JbBetResponse?>(null) }

    // dialogs
    val dialogNewHunches = remember { mutableStateOf(false) }
    val dialogCancel = remember { mutableStateOf(false) }
    val dialogRemoveHunch = remember { mutableStateOf(false) }
    val dialogGiftNumber = remember { mutableStateOf(false) }
    val dialogRegisterBet = remember { mutableStateOf(false) }
    val dialogHasError = remember { mutableStateOf(false) }
    val showQrcode = remember { mutableStateOf(false) }

    // dialog messages
    val errorMessage = remember { mutableStateOf("") }
    // Holds the id chosen by a delete icon until the remove dialog is confirmed, because the
    // dialog itself doesn't know which item was tapped.
    val removePuleId = remember { mutableStateOf("") }

    // When true, the whole screen is replaced by DialogLoader, so FINALIZAR and the other buttons
    // can't be tapped again during a request.
    val isRequesting = remember { mutableStateOf(false) }


    // Runs once when the screen first composes, so only the defaults already collected at that
    // moment are copied; later emissions don't overwrite the fields.
    LaunchedEffect(true) {
        loadJbPuleDefaults(clientDefaultName, pinGiftNumber, clientName, giftNumber, lastUpdated)
    }

    // With enabled set to false this handler is inactive, so system back uses the default
    // navigation and the block isn't run.
    BackHandler(enabled = false) {
        model.clearJbPule()
        controller?.popBackStack()
    }


    // dialog new hunches
    if (dialogNewHunches.value) {
        // These dialogs are only composed while their flag is true, so toggling in
        // onDismissRequest always sets the flag to false.
        AlertDialog(
            text = { Text("Deseja adicionar um novo palpite?") },
            onDismissRequest = { dialogNewHunches.value = !dialogNewHunches.value },
            confirmButton = { newHunchesConfirmButton(model, dialogNewHunches, controller) },
            dismissButton = { CloseDialogButton(dialogNewHunches).Content() },
        )
    }

    // dialog remove hunch
    if (dialogRemoveHunch.value) {
        AlertDialog(
            text = { Text("Deseja remover este palpite?") },
            modifier = Modifier.padding(5.dp),
            onDismissRequest = { dialogRemoveHunch.value = !dialogRemoveHunch.value },
            confirmButton = {
                removeHunchConfirmButton(
                    model,
                    removePuleId,
                    dialogRemoveHunch
                )
            },
            dismissButton = { CloseDialogButton(dialogRemoveHunch).Content() },
        )
    }

    // dialog cancel operation
    if (dialogCancel.value) {
        AlertDialog(
            text = { Text("Deseja cancelar a operação?") },
            modifier = Modifier.padding(5.dp),
            onDismissRequest = { dialogCancel.value = !dialogCancel.value },
            confirmButton = {
                CancelBetButton(
                    model,
                    context,
                    controller,
                    dialogCancel
                ).Content()
            },
            dismissButton = { CloseDialogButton(dialogCancel).Content() },
        )
    }

    // dialog register bet
    if (dialogRegisterBet.value) {
        // Both buttons receive the same state objects, so either path can close the dialog, set
        // isRequesting and report errors through the shared states.
        AlertDialog(
            text = { Text("Deseja finalizar a aposta?") },
            modifier = Modifier.padding(5.dp),
            onDismissRequest = { dialogRegisterBet.value = !dialogRegisterBet.value },
            confirmButton = {
                RegisterBetButton(
                    jbSettings,
                    isRequesting,
                    context,
                    puleErrors,
                    dialogRegisterBet,
                    userToken,
                    model,
                    clientName,
                    jbPule,
                    giftNumber,
                    showQrcode,
                    betContent,
                    errorMessage,
                    dialogHasError,
                    controller
                ).Content()
            },
            dismissButton = {
                JbPuleScreenPayLaterButton(
                    jbSettings, isRequesting,
                    context,
                    puleErrors,
                    dialogRegisterBet, userToken, model, clientName,
                    jbPule, giftNumber,
                    showQrcode, betContent, errorMessage, dialogHasError, controller
                )()
            },
        )
    }

    // dialog gift number
    if (dialogGiftNumber.value) {
        // Like the QR dialog, its dismiss request is ignored, so the gift-number step is left only
        // through the card's own controls.
        Dialog(onDismissRequest = { }) {
            Card {
                with(JbPuleScreenCardContent(giftNumber, dialogGiftNumber, dialogRegisterBet, context)) { Content() }
            }
        }
    }

    // dialog error
    if (dialogHasError.value) {
        // Shows whatever text handleRegisterBet stored in errorMessage; the confirm button toggles
        // dialogHasError to close it.
        AlertDialog(
            text = { Text(errorMessage.value) },
            modifier = Modifier.padding(5.dp),
            onDismissRequest = { dialogHasError.value = !dialogHasError.value },
            confirmButton = {
                ToggleErrorDialogButton(dialogHasError)
            },
        )
    }

    // dialog qrcode
    if (showQrcode.value && betContent.value != null && betContent.value!!.payment_id != null) {
        // All three checks are needed: showQrcode alone may be true before betContent exists, and
        // a null payment_id would fail the !! assertions in the payment check functions.
        DialogQrcodeComponent(
            confirmPayment = {
                qrcodeConfirmedPayment(
                    context, betContent, model, isRequesting, controller
                )
            },
            content = betContent.value!!,
            operator = getOperatorStr(model)
        )
    }

    // Everything below is built only when no request is running; otherwise only the loader is
    // shown.
    if (!isRequesting.value) {
        // content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(yellow100),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = 25.dp,
                        vertical = 15.dp
                    )
                    .padding(top = 20.dp)
                    .background(yellow100)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // time and value
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Shows day/month and time of lastUpdated in the device locale; because only
                    // loadJbPuleDefaults sets it, it marks when the screen opened, not when the
                    // slip last changed.
                    val lastUpdatedDate = SimpleDateFormat(
                        "dd/MM HH:mm:ss",
                        Locale.getDefault()
                    ).format(lastUpdated.longValue)
                    Text(
                        lastUpdatedDate,
                        modifier = Modifier,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                    Text(
                        "Valor da aposta",
                        modifier = Modifier,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Recomputed from jbPule on every recomposition, so adding or removing an item
                    // updates the total without extra state.
                    Text(
                        "R$ ${formatCurrency(totalBetAmount(jbPule))}",
                        modifier = Modifier,
                        color = green500,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // client name
                Spacer(modifier = Modifier.size(15.dp))
                TextField(
                    value = clientName.value,
                    label = { Text("Nome do cliente") },
                    onValueChange = { clientName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // hunches
                Spacer(modifier = Modifier.size(15.dp))
                // A divider is drawn before every item except the first, so there are only
                // separators between items.
                jbPule.value.forEachIndexed { index, pule ->
                    if (index != 0) HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .run {
                                // Any error whose pule matches this item's id turns its background
                                // red400.
                                if (hasError(puleErrors, pule.id)) {
                                    background(red400)
                                } else this
                            },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Error text appears only when longer than 2 characters, so the ""
                        // returned for no match is skipped. A 1–2 character message would still
                        // leave the red background without any text.
                        if (puleError(puleErrors, pule.id).length > 2) {
                            Spacer(modifier = Modifier.size(4.dp))
                            Text(
                                "⚠️ ${puleError(puleErrors, pule.id)}",
                                modifier = Modifier.padding(horizontal = 3.dp),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 3.dp)
                        ) {
                            Text(
                                pule.loto_label,
                                modifier = Modifier,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            // The icon only records the id and opens the confirmation; removal
                            // happens in removeHunchConfirmButton.
                            IconButton(
                                onClick = {
                                    removePuleId.value = pule.id
                                    dialogRemoveHunch.value = true
                                },
                                content = { Icon(Icons.Filled.Delete, contentDescription = null) }
                            )
                        }
                        Spacer(modifier = Modifier.size(4.dp))
                        Text(
                            pule.modality_display,
                            modifier = Modifier.padding(horizontal = 3.dp),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.size(4.dp))
                        Text(
                            "Números: ${pule.hunches}",
                            modifier = Modifier.padding(horizontal = 3.dp),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.size(4.dp))
                        Text(
                            "Sorteio: ${pule.award_label}",
                            modifier = Modifier.padding(horizontal = 3.dp),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.size(4.dp))
                        Text(
                            "Valor: R$ ${formatCurrency(pule.pule_amount)}",
                            modifier = Modifier.padding(horizontal = 3.dp),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // The bottom bar is drawn over the column inside the Box, so this 120 dp of space
                // lets the last item scroll clear of the 60 dp bar.
                Spacer(modifier = Modifier.size(120.dp))
            }
            // Three cells with equal weight split the width into thirds.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    modifier = Modifier
                        .background(gray400)
                        .height(60.dp)
                        .weight(1f)
                        .clickable { dialogNewHunches.value = true },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = "+ PALPITE",
                        color = Color.White,
                        fontSize = 18.sp
                    )
                }
                Row(
                    modifier = Modifier
                        .background(Color.Red)
                        .height(60.dp)
                        .weight(1f)
                        .clickable { dialogCancel.value = true },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = "CANCELAR",
                        color = Color.White,
                        fontSize = 18.sp
                    )
                }
                Row(
                    modifier = Modifier
                        .background(green500)
                        .height(60.dp)
                        .weight(1f)
                        .clickable {
                            // Opens either the gift-number or the confirm dialog; no request is
                            // sent from here.
                            handleConfirm(
                                jbPule,
                                context,
                                jbSettings,
                                dialogGiftNumber,
                                dialogRegisterBet
                            )
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = "FINALIZAR",
                        color = Color.White,
                        fontSize = 18.sp
                    )
                }
            }
        }
    } else {
        DialogLoader()
    }
}

/**
 * Confirm button of the new-guess dialog: it closes the dialog, calls resetJbSelection and moves
 * to "jb-lotteries".
 */
@Composable
private fun newHunchesConfirmButton(
    model: AuthViewModel,
    dialogNewHunches: MutableState<Boolean>,
    controller: NavController?,
) {
    // The pule is kept; only the draw, hunch and award choices start over.
    OutlinedButton(onClick = {
        dialogNewHunches.value = false
        model.resetJbSelection()
        controller?.navigate("jb-lotteries")
    }) { Text("Sim") }
}

/**
 * Removes the item whose id was stored by the delete icon, then closes the dialog; the list
 * updates through the collected jbPule flow.
 */
@Composable
private fun removeHunchConfirmButton(
    model: AuthViewModel,
    removePuleId: MutableState<String>,
    dialogRemoveHunch: MutableState<Boolean>,
) {
    OutlinedButton(onClick = {
        model.removeJbPuleItem(removePuleId.value)
        dialogRemoveHunch.value = false
    }) { Text("Sim") }
}

/**
 * Sums pule_amount as Double; an empty slip gives 0.0. Example: items 2.5 and 10 give 12.5.
 */
private fun totalBetAmount(
    jbPule: State<List<JbPuleItem>>
) = jbPule.value.sumOf { it.pule_amount.toDouble() }

/**
 * Linear scan that stops at the first error whose pule equals the id; an empty list always gives
 * false.
 */
private fun hasError(
    puleErrors: MutableState<List<LotoPuleErrorItem>>,
    id: String
): Boolean {
    puleErrors.value.forEach {
        if (it.pule == id) {
            return true
        }
    }
    return false
}

/**
 * Returns the message of the first matching error only, so if several errors share an id, the rest
 * are not shown; no match gives "".
 */
private fun puleError(
    puleErrors: MutableState<List<LotoPuleErrorItem>>,
    id: String
): String {
    puleErrors.value.forEach {
        if (it.pule == id) {
            return it.error
        }
    }
    return ""
}
