/*
 * Wraps screen content in a modal navigation drawer and a top bar fed by flows on the shared auth
 * view model, and hosts a PIN lookup dialog and an error alert. The dialog flag, typed PIN,
 * loading flag and error text are remembered states created here and passed by reference to the
 * drawer, top bar and PIN content, so all of them share one copy. A PIN search runs through
 * handleSearchPin, which checks the input and calls getPinBets on the IO dispatcher. It then
 * replaces the current bet selections with the fetched hunches and navigates to the bet screen,
 * reporting failures through the error text and alert flag rather than by throwing.
 */
package bet.fabrica.app.components

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import bet.fabrica.app.AuthViewModel
import bet.fabrica.app.RetrofitClient
import bet.fabrica.app.LocalAuth
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.HunchType
import bet.fabrica.app.state.PinBetReference
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun SideMenuNavigation(controller: NavController? = null,content: @Composable (Modifier) -> Unit) {

    val authModel = LocalAuth.current
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Each collectAsState recomposes this function on a new emission; the State objects themselves
    // are passed down so children read current values.
    val user_token = authModel.user_token.collectAsState()
    val pageTitle = authModel.pageTitle.collectAsState()
    val pageValidatePin = authModel.pageValidatePin.collectAsState()
    val user = authModel.user.collectAsState()
    val customTheme = authModel.customTheme.collectAsState()
    val singleSellerBalance = authModel.singleSellerBalance.collectAsState()
    val multipleSellerBalance = authModel.multipleSellerBalance.collectAsState()

    // These survive recomposition but reset whenever SideMenuNavigation leaves the composition.
    val dialogValidatePin = remember { mutableStateOf(false) };
    val validatePinCoupon = remember { mutableStateOf("") }
    val enableErrorModal = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("")}
    val loaderPin = remember { mutableStateOf(false) }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(
                modifier = Modifier.width(280.dp),
            ) {
                // The drawer receives the same dialogValidatePin state as the top bar and the
                // dialog below, so a change made by any of them is seen by all.
                SideMenuNavigationDrawerContent(
                    theme = customTheme,
                    seller = user,
                    sellerSingleBalance = singleSellerBalance,
                    sellerMultipleBalance = multipleSellerBalance,
                    navController = controller,
                    dialogValidatePin = dialogValidatePin,
                    scope = scope,
                    drawerState = drawerState,
                    viewModel = authModel
                ).run { Content() }
            }
        },
        scrimColor = Color.Black.copy(0.3f),
    ) {
        // The trailing () invokes the constructed top bar; pageValidatePin is passed as its action
        // icon state together with the shared dialog flag.
        Scaffold (
            topBar = {
                SideMenuTopBar(
                    theme = customTheme,
                    pageTitle = pageTitle,
                    scope = scope,
                    drawerState = drawerState,
                    actionButtonIcon = pageValidatePin,
                    dialogValidatePin = dialogValidatePin,
                )()
            },
        ) { padding ->
            content(Modifier.padding(padding))
        }
    }

    // onDismissRequest does nothing, so only the FECHAR button clears the flag; errorMessage keeps
    // its last text until the next failure overwrites it.
    if(enableErrorModal.value){
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                Button({
                    enableErrorModal.value = false
                }){
                    Text("FECHAR")
                }
            },
            title = {
                Text("ALERTA", fontSize = 1.5.em, textAlign = TextAlign.Center, color = Color.Yellow)
            },
            text = {
                Text(errorMessage.value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
        )
    }

    if(dialogValidatePin.value){
        // The dialog only exists while the flag is true, so toggling on dismiss always sets it to
        // false.
        Dialog(onDismissRequest = { dialogValidatePin.value=!dialogValidatePin.value }) {
            Card (
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .padding(10.dp), shape = RoundedCornerShape(6.dp)
            ){
                // The typed PIN and loader are held here rather than inside the dialog, so a PIN
                // typed before closing is still present when the dialog reopens.
                PinRecoveryContent(
                    pinCoupon = validatePinCoupon,
                    loaderSearchPin = loaderPin,
                    theme = customTheme,
                    clipboardManager = clipboardManager,
                    context = context,
                    userToken = user_token,
                    viewModel = authModel,
                    errorMessage = errorMessage,
                    showErrorDialog = enableErrorModal,
                    dialogValidatePin = dialogValidatePin,
                    navController = controller,
                    scope = scope
                    )
            }
        }
    }

}

/**
 * An HTTP success yields status true with the body, which may itself be null. A non-success code
 * yields a fixed not-identified message, and any exception is logged and yields a different fixed
 * message.
 */
suspend fun getPinBets(token: String, operator: String, coupon: String): PinRequestStructure {
    return withContext(Dispatchers.IO){
        try {
            val getData = RetrofitClient.apiService.getPinBets(token, operator, coupon)
            if (getData.isSuccessful) {
                return@withContext PinRequestStructure(status = true, content = getData.body(), error = "")
            } else {
                return@withContext PinRequestStructure(status = false, content = null, error = "Pin não identificado")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ModalityPage-GetMod", "${e.message}")
            return@withContext PinRequestStructure(status = false, content = null, error = "Não foi possível carregar o PIN, erro: APP401")
        }
    }

}

/**
 * Loads a saved bet by PIN into the bet slip; every exit path eventually sets loaderPin back to
 * false.
 */
suspend fun handleSearchPin(loaderPin: MutableState<Boolean>, validatePinCoupon: MutableState<String>, context: Context, user_token: State<String>, authModel: AuthViewModel, errorMessage: MutableState<String>, enableErrorModal: MutableState<Boolean>, dialogValidatePin: MutableState<Boolean>, navController: NavController? = null){
    // Re-entrancy guard: a second tap while a search is running returns at once.
    if(loaderPin.value){
        return
    }

    loaderPin.value = true
    // A PIN of two characters or fewer, for example "AB", is rejected locally: the toast appears
    // after 650 ms and no request is made.
    if(validatePinCoupon.value.length <= 2){
        delay(650)
        Toast.makeText(context, "Informe um PIN válido", Toast.LENGTH_SHORT).show()
        loaderPin.value = false
        return
    }

    // The operator is read from the view model at call time, not captured earlier.
    val requestStructure = getPinBets(user_token.value, authModel.operator.value, validatePinCoupon.value)
    // On failure the alert opens first and the loader is released 760 ms later; the current
    // selections are left untouched.
    if(!requestStructure.status){
        errorMessage.value = requestStructure.error
        enableErrorModal.value = true
        delay(760)
        loaderPin.value = false
        return
    }

    // Clearing before adding makes the PIN's hunches replace the slip rather than merge into it. A
    // successful response with a null body still clears the slip and adds nothing.
    authModel.clearBetSelections()

    requestStructure.content?.let { hunches ->
        authModel.setPinBetReference(PinBetReference(pin = hunches.pin, coupon = validatePinCoupon.value))
        // Events of builder-mode hunches are registered separately
        val builderEventIds = hunches.hunches.filter { it.mode == "builder" }.map { it.event_id }.toSet()
        // toSet removes duplicates, so two builder hunches on the same event register that event
        // once.
        if (builderEventIds.isNotEmpty()) {
            authModel.addBuilderEvents(builderEventIds)
        }

        // Each hunch gets a fresh random id, so loading the same PIN twice produces different ids.
        // The type is always PREMATCH, and the remaining fields are copied one to one.
        for(hunch in hunches.hunches){
            val selection =
                HunchModel(
                    id = UUID.randomUUID().toString(),
                    event_id = hunch.event_id,
                    league = hunch.league,
                    league_id = hunch.league_id,
                    sport = hunch.sport,
                    home = hunch.home,
                    away = hunch.away,
                    type = HunchType.PREMATCH,
                    warning = hunch.warning,
                    odd_id = hunch.odd_id,
                    price = hunch.price,
                    market = hunch.market,
                    option = hunch.option,
                    bet_amount = hunch.bet_amount,
                    award_amount = hunch.award_amount,
                    mk_id = hunch.mk_id,
                    op_id = hunch.op_id,
                    mode = hunch.mode
                )
            authModel.addSelection(selection)
        }

        // The overall bet amount and client name are applied only after all selections are added.
        authModel.onBetAmountChange(hunches.bet_amount)
        authModel.setClientDefaultName(hunches.client_name)

        // A short pause precedes closing the dialog, then the app moves to the "bet-pule" route if
        // a controller was supplied.
        delay(450)
        dialogValidatePin.value = false

        navController?.navigate("bet-pule")
    }

    // Reached on both successful paths, including the null-body case, so the loader stays visible
    // for 1650 ms after the dialog closes.
    delay(1650)
    loaderPin.value = false
}
