/*
 * Shows a screen where a seller enters a PIN and fetches the traditional bets tied to it, then
 * copies each returned hunch into the shared auth view model as a pule item and navigates to
 * "jb-pule". The view model from LocalAuth supplies the token, operator and settings, and the
 * screen writes results back to it. A LaunchedEffect loads JB settings first, and the loader
 * dialog covers the screen until they exist or while a query runs. The button starts
 * handleGetHunches on the composition's coroutine scope. loadPinTraditional runs the Retrofit call
 * on the IO dispatcher and turns every outcome, exceptions included, into a PinData for the
 * caller.
 */
package bet.fabrica.app

import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.gray200
import bet.fabrica.app.ui.theme.green600
import com.google.gson.Gson
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun ValidatePinScreen(controller: NavController? = null)
{
    val today = Calendar.getInstance()
    val authViewModel = LocalAuth.current
    val context = LocalContext.current
    val userToken = authViewModel.user_token.collectAsState()
    val appSettings = authViewModel.appSettings.collectAsState()
    val isTokenLoaded = authViewModel.isTokenLoaded.collectAsState()
    val clipboardManager = LocalClipboardManager.current
    val jbSettings = authViewModel.jbSettings.collectAsState()
    val hasPrinterAddress = authViewModel.hasPrinterAddress.collectAsState()
    val printerAddress = authViewModel.printerAddress.collectAsState()
    val printerMode = authViewModel.printerMode.collectAsState()
    val jbSelectedLotteries = authViewModel.jbSelectedLotteries.collectAsState()
    val currentMarket = remember {
        mutableStateOf<JbModality?>(null)
    }

    val onRequest = remember {
        mutableStateOf(false)
    }

    val jbHunches = remember {
        mutableStateOf(listOf<CopyBetHunch>())
    }

    val printLogo = remember {
        mutableStateOf(false)
    }

    val dropdownModality = remember {
        mutableStateOf(false)
    }

    val coupon = remember {
        mutableStateOf("")
    }

    val printerJava = PrinterJava()
    val printer = remember{ SunmiPrinter(context) }
    val positivoPrinterHelper = remember{ PositivoPrinterHelper(context) }

    // The remembered list itself stays empty because each + below builds a new list and only
    // reassigns the local var. So on every recomposition the list is rebuilt from the current
    // settings and holds at most two entries, never duplicates.
    var modalityList = remember { mutableListOf<KeyValueItem>() }

    if(appSettings.value != null)
    {
        // The order is fixed: traditional comes before loto. For example, modules
        // ["loto","traditional"] give [Tradicional, Loteria], so Tradicional becomes the initial
        // choice.
        if(appSettings.value!!.modules.contains("traditional"))
        {
            modalityList = (modalityList + KeyValueItem("traditional", "Tradicional")).toMutableList()
        }

        if(appSettings.value!!.modules.contains("loto"))
        {
            modalityList = (modalityList + KeyValueItem("loto", "Loteria")).toMutableList()
        }
    }
    else{
        // No settings loaded yet: offer the traditional module by default
        modalityList = (modalityList + KeyValueItem("traditional", "Tradicional")).toMutableList()
    }

    // This has no key, so it keeps the first entry seen on first composition. If settings were
    // still null then, Tradicional stays selected even after settings arrive with only loto, until
    // the user picks from the menu.
    val initModality = remember {
        mutableStateOf(
            // Settings with neither module fall back to the traditional one, as before they load.
            modalityList.getOrElse(0) { KeyValueItem("traditional", "Tradicional") }
        )
    }

    val statusSettings = remember {
        mutableStateOf(false)
    }

    val coroutineScope = rememberCoroutineScope()

    // This runs on first composition and again whenever isTokenLoaded changes. getJbSetting
    // therefore gets whatever token the flow holds at that moment. Settings already present in the
    // view model skip the network call.
    LaunchedEffect(isTokenLoaded.value) {
        if(jbSettings.value != null){
            statusSettings.value = true
            return@LaunchedEffect
        }

        val jbSetting = getJbSetting(userToken.value, authViewModel.operator.value)

        if(jbSetting != null){
            authViewModel.setJbSetting(jbSetting)
            statusSettings.value = true
        } else {
            // Without settings the seller is told and taken back instead of waiting under the loader.
            Toast.makeText(context, "Não foi possível carregar as configurações", Toast.LENGTH_SHORT).show()
            controller?.popBackStack()
        }
    }

    // The onRequest flag turns away a second tap while a query is in flight, and it also keeps the
    // loader dialog shown. The request sends only the typed coupon; the selected modality is not
    // part of it.
    suspend fun handleGetHunches() {
        if(onRequest.value){
            println("request already running")
            return
        }

        onRequest.value = true
        // The coupon is sent exactly as typed or pasted, with no trimming.
        val responeData = loadPinTraditional(userToken.value, authViewModel.operator.value, coupon.value)

        // Only a true status copies hunches. A successful response with no content adds nothing
        // but still sets nothing else and navigates to the pule screen.
        if (responeData.status == true){
            responeData.content?.hunches?.forEach({
                // Each hunch gets a fresh random id. Querying the same PIN twice therefore hands
                // the view model the same hunches again under different ids.
                val id: String = UUID.randomUUID().toString()
                // The response fields are renamed for the pule item: lottery_label becomes
                // loto_label, market becomes modality, bet_amount becomes pule_amount and
                // market_label becomes modality_display.
                val copyBet = JbPuleItem(
                    id = id,
                    lottery = it.lottery,
                    hour = it.hour,
                    loto_label = it.lottery_label,
                    modality = it.market,
                    hunches = it.hunches,
                    odd = it.odd,
                    unit_amount = it.unit_amount,
                    award_amount = it.award_amount,
                    pule_amount = it.bet_amount,
                    award = it.award,
                    award_label = it.award_label,
                    modality_display = it.market_label
                )
                authViewModel.addJbPuleItem(copyBet)
            })

            responeData.content?.let { authViewModel.setClientDefaultName(it.client_name) }
            // A gift number is stored only when has_gift_number is true. A false or missing flag
            // leaves whatever pin gift number the view model already held.
            if(responeData.content?.has_gift_number == true){
                authViewModel.setPinGiftNumber(responeData.content.gift_number)
            }
            // The flag is cleared before navigating so the loader is not left up. It is cleared
            // again below, which also covers the failure path.
            onRequest.value = false
            controller?.navigate("jb-pule")
        } else{
            // The message is either the server's error text or the generic fallback that
            // loadPinTraditional substitutes.
            Toast.makeText(
                context, responeData.message,
                Toast.LENGTH_SHORT
            ).show()
        }

        onRequest.value = false
    }

    // The loader stays up while a query runs and until JB settings exist. If getJbSetting returns
    // null, the screen is left.
    if(onRequest.value || statusSettings.value == false){
        // The dialog is drawn alongside the Box rather than replacing it, so the form stays
        // composed underneath.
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
                .padding(top = 20.dp)
        ) {
            Box(){
                // The field is read-only and ignores edits. The modality changes only through the
                // dropdown that the trailing icon opens.
                OutlinedTextField(
                    value = initModality.value.label,
                    onValueChange = {

                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp),
                    readOnly = true,
                    textStyle = TextStyle(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal
                    ),
                    label = {
                        Text(text = "Modalidade")
                    },
                    trailingIcon = {
                        IconButton(onClick = {dropdownModality.value = true}) {
                            Icon(Icons.Default.ArrowDropDown, contentDescription = "")
                        }
                    }
                )

                DropdownMenu(
                    expanded = dropdownModality.value,
                    onDismissRequest = {dropdownModality.value = false}
                ) {
                    // The menu reads the same rebuilt modalityList, so its items follow the
                    // current settings. The selected value is kept separately in initModality.
                    modalityList.forEach { modality ->
                        DropdownMenuItem(
                            text ={
                                Text(
                                    text = modality.label,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            } ,
                            onClick = {
                                initModality.value = modality
                                dropdownModality.value = false
                            }
                        )
                        
                    }
                }
            }
            Spacer(modifier = Modifier.size(8.dp))
            // The trailing icon replaces the whole PIN with the clipboard's text. An empty
            // clipboard, where getText returns null, leaves the field unchanged.
            OutlinedTextField(
                value = coupon.value,
                onValueChange = { coupon.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                singleLine = true,
                textStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Normal),
                label = {
                    Text(text = "PIN")
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                trailingIcon = {
                    IconButton(onClick = {
                        val currentText = clipboardManager.getText()?.text ?: return@IconButton
                        coupon.value = currentText
                    }) {
                        Icon(
                            imageVector = Icons.Default.Done,
                            contentDescription = ""
                        )
                    }
                }

            )

            Spacer(modifier = Modifier.size(8.dp))

            // The query runs in rememberCoroutineScope, so it is cancelled if the screen leaves
            // composition mid-request.
            Button(
                onClick = {
                    coroutineScope.launch {
                        handleGetHunches()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = green600
                )
            ) {
                Text(
                    text = "Consultar",
                    fontSize = 18.sp
                )
            }
            // The hunch cards render only while jbHunches holds items. Each card shows the market
            // label, awards, the hunches text and the bet amount.
            if(jbHunches.value.isNotEmpty()){
                Spacer(modifier = Modifier.size(15.dp))
                Text("PALPITES:",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.size(5.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    jbHunches.value.forEach({
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 5.dp)
                                .background(gray200)
                        ){
                            Text(text = "modalidade: ${it.market_label}",
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier
                                    .padding(horizontal = 5.dp)
                            )
                            Spacer(modifier = Modifier.size(4.dp))
                            Text(text = "prêmios: "+it.award_label,
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier
                                    .padding(horizontal = 5.dp)
                            )
                            Spacer(modifier = Modifier.size(4.dp))
                            Text(text = "palpites:",
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier
                                    .padding(horizontal = 5.dp)
                            )
                            Spacer(modifier = Modifier.size(2.dp))
                            Text(text = it.hunches,
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier
                                    .padding(horizontal = 5.dp)
                            )
                            Spacer(modifier = Modifier.size(4.dp))
                            // bet_amount is converted to Float before formatCurrency builds the
                            // displayed money text after "R$".
                            Text(text = "aposta: R$ ${formatCurrency(it.bet_amount.toFloat())}",
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier
                                    .padding(horizontal = 5.dp)
                            )
                            Spacer(modifier = Modifier.size(2.dp))
                        }
                    })
                    Spacer(modifier = Modifier.size(15.dp))
                }
            }
        }
    }
}

suspend fun loadPinTraditional(
    token: String,
    operator: String,
    coupon: String
): PinData {
    // The network call and the error-body read run off the main thread. The returned PinData is
    // consumed back in the caller's context.
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getPinTraditional(token, operator, GetPinJbRequest(coupon))
            // isSuccessful covers HTTP 2xx. The body may still be null, which gives status true
            // with no content.
            if (response.isSuccessful) {
                return@withContext PinData(true, "Sucesso", response.body())
            } else {
                // When the error response has no body, the generic message is returned without
                // trying to parse anything.
                val errorMessage: String =
                    response.errorBody()?.string() ?: return@withContext PinData(
                        false,
                        "Erro ao pesquisar PIN",
                        null
                    )
                // The error body is parsed as JSON into DefaultError. For example, a body of
                // {"error":"X"} yields message X. A JSON body without an error field falls back to
                // the generic message, and a non-JSON body throws, which the catch below handles.
                val errorData = Gson().fromJson(errorMessage, DefaultError::class.java)
                return@withContext PinData(false, errorData.error ?: "Erro ao pesquisar PIN", null)
            }
        } catch (err: java.lang.Exception) {
            // Network failures, parse errors and any other Exception are logged under the tag
            // "Load-pin". They reach the UI only as the generic message with status false.
            Log.d("Load-pin", err.message.toString())
            return@withContext PinData(false, "Erro ao pesquisar PIN", null)
        }
    }
}
