/*
 * Lets the user type or paste a coupon code, fetch the bets ("hunches") behind it from the API,
 * review them and pass them on to the next screen. Pressing BUSCAR launches handleGetHunches,
 * which calls searchBetHunches off the main thread and stores the result in the hunches state. The
 * onRequest state both blocks overlapping searches and shows the loading dialog while a search
 * runs. CONTINUAR acts only once hunches holds items: it hands them to the auth view model and
 * then navigates, and the list below the buttons renders the same state.
 */
package bet.fabrica.app

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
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
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the request on the IO dispatcher and always returns a list. A successful response yields
 * its body, and every other outcome (a non-success status or a thrown exception) falls through to
 * the empty list at the end, so callers cannot tell a failed request from a coupon with no bets.
 */
suspend fun searchBetHunches(
    token: String,
    operator: String,
    coupon: String
): List<CopyBetHunch> = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService
            .getCopyBetTraditional(token, operator, CopyBetJbRequest(coupon))

        if (response.isSuccessful) {
            // If a successful response has a null body, the non-null assertion throws a
            // NullPointerException. The catch block below handles it like any other exception, so
            // the function returns an empty list.
            return@withContext response.body()!!
        } else {
            println("deu red")
        }
    } catch (e: Exception) {

        Log.d("ValidateToken", e.message.toString())
    }

    // Reached only when no successful body was returned above.
    emptyList()
}

@Composable
fun CopyJbCouponScreen(controller: NavController? = null) {
    val clipboardManager = LocalClipboardManager.current
    val currentDateTime = Calendar.getInstance()
    val authViewModel = LocalAuth.current
    val context = LocalContext.current
    // Kept as a State object rather than a delegated value, so handleGetHunches reads token.value
    // at the moment of the click and gets the latest token, not one captured at composition.
    val userToken = authViewModel.user_token.collectAsState()
    val appSettings by authViewModel.appSettings.collectAsState()
    val isTokenLoaded by authViewModel.isTokenLoaded.collectAsState()
    val hasPrinterAddress by authViewModel.hasPrinterAddress.collectAsState()
    val printerAddress by authViewModel.printerAddress.collectAsState()
    val printerMode by authViewModel.printerMode.collectAsState()
    val isPressed = remember { mutableStateOf<Boolean?>(null) }
    val onRequest = remember { mutableStateOf(false) }
    // Holds the result of the most recent search. Each search replaces the whole list, so a failed
    // search clears bets shown by an earlier one.
    val hunches = remember { mutableStateOf(emptyList<CopyBetHunch>()) }
    val copyAlt = remember { mutableStateOf(false) }
    val copyBlt = remember { mutableStateOf(false) }
    val couponText = remember { mutableStateOf("") }

    PrinterJava()
    val printer = remember { SunmiPrinter(context) }
    val helper = remember { PositivoPrinterHelper(context) }
    val coroutineScope = rememberCoroutineScope()

    // Loads the hunches of the typed coupon, ignoring calls while a request is running
    suspend fun handleGetHunches() {
        // Button clicks launch on the composition's main-thread scope, so this check and the set
        // below cannot interleave. A second click while a search is waiting returns here instead
        // of starting a parallel request whose result could overwrite the first in either order.
        if (onRequest.value) {
            println("request already running")
            return
        }
        onRequest.value = true
        val token = userToken.value
        val operator = authViewModel.operator.value
        // The coupon text is read when the search starts, so edits made while it runs do not
        // affect this request.
        hunches.value =
            searchBetHunches(
                token,
                operator,
                couponText.value
            )

        // Cleared only after searchBetHunches returns. Because that function catches its own
        // exceptions, a failed request still resets the flag and hides the loader.
        onRequest.value = false

    }

    // onRequest is Compose state, so setting it in handleGetHunches recomposes the screen. The
    // loader appears when a search starts and disappears when it ends.
    if (onRequest.value) {

        DialogLoader()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 15.dp, vertical = 15.dp)
                .padding(top = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
                    // The coupon is held in couponText and updated on every keystroke. It is
                    // single-line, so the Done IME action does not insert a newline; it triggers
                    // no search, and only the BUSCAR button does.
                    OutlinedTextField(
                        value = couponText.value,
                        onValueChange = {
                            couponText.value = it
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(64.dp),

                        readOnly = false,
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        ),
                        label = {
                            Text(text = "Cupom")
                        },
                        trailingIcon = {
                            IconButton(
                                onClick = {
                                    val clipboard = clipboardManager.getText()
                                        ?.text

                                    if (clipboard != null) {

                                        // The pasted clipboard text replaces the whole field
                                        // rather than being appended. When the clipboard has no
                                        // text, the field keeps its current value.
                                        couponText.value = clipboard
                                    }
                                }
                            ) {
                                Icon(imageVector = Icons.Default.Done, contentDescription = "")
                            }
                        },

                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done
                        ),
                        singleLine = true
                    )


            // The search runs in rememberCoroutineScope, which is tied to this composable, so a
            // search still running is cancelled if the screen leaves composition.
            Button(
                onClick = {
                    coroutineScope.launch {
                        handleGetHunches()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(containerColor = green600)
            ) {
                Text(text = "BUSCAR")
            }

            Spacer(
                modifier = Modifier
                    .size(20.dp)
            )

            // When there are no hunches, the button is drawn at 0.65 alpha but stays clickable; a
            // click then does nothing because of the isNotEmpty check. The hunches are stored in
            // the view model before navigating, so the destination can read them through the
            // shared view model. If controller is null (its default), the hunches are still stored
            // but no navigation happens.
            Button(
                onClick = {
                    if (hunches.value.isNotEmpty()) {

                        authViewModel.setCopyHunches(hunches.value)

                        controller?.navigate("jb-copy-lotteries")
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (hunches.value.isEmpty()) Modifier.alpha(0.65f) else Modifier
                    ),
                shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(containerColor = green600)
            ) {
                Text(text = "CONTINUAR")
            }
            // The bet list and its heading are shown only when the last search returned at least
            // one hunch.
            if (hunches.value.isNotEmpty()) {
                Spacer(
                    modifier = Modifier.size(15.dp)
                )
                Text(
                    text = "PALPITES:",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(
                    modifier = Modifier.size(5.dp)
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Each hunch is drawn as its own gray card, in the order the API returned
                    // them. Every field is shown as text, with no further processing except for
                    // the amount.
                    hunches.value.forEach { it ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 5.dp)
                                .background(gray200),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                "modalidade: ${it.market_label}",
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.padding(horizontal = 5.dp)
                            )
                            Spacer(
                                modifier = Modifier
                                    .size(4.dp)
                            )
                            Text(
                                "prêmios: ${it.award_label}",
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.padding(horizontal = 5.dp)
                            )
                            Spacer(
                                modifier = Modifier
                                    .size(4.dp)
                            )
                            Text(
                                "palpites:",
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.padding(horizontal = 5.dp)
                            )
                            Spacer(
                                modifier = Modifier
                                    .size(2.dp)
                            )

                            // hunches is shown exactly as the API sent it, without a label prefix,
                            // beneath the "palpites:" caption above.
                            Text(
                                it.hunches,
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.padding(horizontal = 5.dp)
                            )
                            Spacer(
                                modifier = Modifier
                                    .size(4.dp)
                            )

                            // bet_amount goes through toFloat before formatting, and the "R$"
                            // prefix is added here rather than by formatCurrency.
                            Text(
                                "aposta: R$ ${formatCurrency(it.bet_amount.toFloat())}",
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.padding(horizontal = 5.dp)
                            )
                            Spacer(
                                modifier = Modifier
                                    .size(2.dp)
                            )
                        }
                    }
                    Spacer(
                        modifier = Modifier.size(15.dp)
                    )

                }
            }

        }
    }

}
