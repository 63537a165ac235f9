/*
 * Lets a seller build lottery guesses for the lottery chosen in the shared auth model, then move
 * them to the ticket screen. On first composition it fetches the lottery details and contest list
 * over Retrofit, builds the number grid and preselects the first multiplier and contest; a loader
 * shows until this finishes. Selection, lock and bet state live in remembered states inside
 * LotoHunchScreen and are passed by reference to top-level helpers that replace their values,
 * which triggers recomposition. Finished guesses go into the model through addLotoPuleItem, and
 * the ticket badge reads them back from model.lotoPuleHunches.
 */
package bet.fabrica.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.green600
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the request on the IO dispatcher and turns every failure into null, so the caller needs
 * only one branch for a missing lottery. A null from the network call, a non-2xx status or a
 * failure while reading the response all give null.
 */
suspend fun getLotoDetails(token: String, operator: String, loto: String): LotoDetail? {
    return withContext(Dispatchers.IO) {
        // The first try only guards the call itself, such as network or conversion failures.
        // Returning from withContext here skips the response handling below.
        val call = try {
            RetrofitClient.apiService.getLotoDetails(
                token,
                operator,
                loto,
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ModalityPage-GetMod", e.message.toString())
            return@withContext null
        }

        // The second try covers reading the response, since reading errorBody can fail after the
        // call succeeded.
        try {
            if (call.isSuccessful) {
                println(call.body())
                // A successful response with no body also yields null, which the screen treats the
                // same as a failed request.
                return@withContext call.body()
            } else {
                // Only prints the error body and gives null; the HTTP status is not passed up to
                // the caller.
                println("Erro na resposta: ${call.errorBody()?.string()}")
                return@withContext null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ModalityPage-GetMod", e.message.toString())
            return@withContext null
        }
    }
}

/**
 * Same flow as getLotoDetails, but failures give an empty list instead of null, so the screen
 * still opens with no contest preselected.
 */
suspend fun getLotoContests(token: String, operator: String, loto: String): List<LotoContest> {
    return withContext(Dispatchers.IO) {
        val call = try {
            RetrofitClient.apiService.getLotoContests(
                token,
                operator,
                loto,
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ModalityPage-GetMod", e.message.toString())
            return@withContext emptyList<LotoContest>()
        }

        try {
            if (call.isSuccessful) {
                println(call.body())
                // A successful response without a body is also reported as an empty list.
                return@withContext call.body() ?: emptyList<LotoContest>()
            } else {
                println("Erro na resposta: ${call.errorBody()?.string()}")
                return@withContext emptyList<LotoContest>()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ModalityPage-GetMod", e.message.toString())
            return@withContext emptyList<LotoContest>()
        }
    }
}

/**
 * The screen reads the token, operator, selected lottery and saved guesses from the auth model.
 * Everything else is local state that lasts only while the composable stays in composition.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LotoHunchScreen(controller: NavController? = null) {
    // The model supplies the token, operator and selected lottery for the requests, and it stores
    // every guess added here.
    val model = LocalAuth.current
    val context = LocalContext.current
    val userToken = model.user_token.collectAsState()
    val isTokenLoaded = model.isTokenLoaded.collectAsState()
    // Guesses already added; they feed the ticket badge and decide whether the ticket button lets
    // the user move on.
    val hunches = model.lotoPuleHunches.collectAsState()
    val loto = remember { mutableStateOf<LotoDetail?>(null) }
    val contests = remember { mutableStateOf<List<LotoContest>>(emptyList()) }
    // Stays false until the load effect has filled the grid and defaults; until then only
    // AppLoader is shown.
    val isReady = remember { mutableStateOf(false) }

    // Two-digit labels for every number the lottery allows; they are also the pool that
    // randomSelection draws from.
    val lotoButtons = remember { mutableStateOf<List<String>>(emptyList()) }
    // The chosen entry fixes how many numbers a guess must have (numbers) and the payout factor
    // (multiplier).
    val lotoMultiplierSelected = remember { mutableStateOf<LotoMultiplierItem?>(null) }
    val lotoContestSelected = remember { mutableStateOf<LotoContest?>(null) }
    // Currently picked numbers, in tap order or in randomSelection's order; its size is checked
    // against the multiplier's numbers.
    val lotoButtonsSelected = remember { mutableStateOf<List<String>>(emptyList()) }
    // Snapshot of the selection taken when the lock was switched on. It is kept apart from the
    // selection, so deselecting a locked number does not unlock it.
    val lotoButtonsLocked = remember { mutableStateOf<List<String>>(emptyList()) }
    val isLocked = remember { mutableStateOf<Boolean>(false) }
    val isSelectExtractions = remember { mutableStateOf<Boolean>(false) }
    val isSelectMultiplier = remember { mutableStateOf<Boolean>(false) }

    // Raw digit string from the bet field, read as a count of cents.
    val betAmount = remember { mutableStateOf<String>("") }
    // Bet in currency units derived from betAmount; this float is what the award, validation and
    // saved guess use.
    val decimalBetAmount = remember { mutableFloatStateOf(0f) }


    // Loads the lottery details and its contests, then builds the number buttons
    LaunchedEffect(isTokenLoaded.value) {
        // If no lottery is selected in the model, an empty id is sent. The request then fails or
        // returns nothing, and the screen goes back.
        val detail = getLotoDetails(
            userToken.value, model.operator.value, model.lotoSelected.value?.id ?: "",
        ) ?: run {
            // Without the details the seller is told and taken back instead of waiting under the loader.
            Toast.makeText(context, "Não foi possível carregar a loteria", Toast.LENGTH_SHORT).show()
            // Without a controller, as in a preview, nothing navigates away and the loader stays
            // up.
            controller?.popBackStack()
            return@LaunchedEffect
        }
        loto.value = detail
        // Loaded only after the details succeed; an empty result is allowed and leaves no contest
        // selected.
        contests.value = getLotoContests(
            userToken.value, model.operator.value, model.lotoSelected.value?.id ?: "",
        )

        // The range is inclusive and labels are zero-padded to two characters. For example, init 1
        // and end 25 give "01" to "25", while 100 stays "100".
        for (i in loto.value!!.init..loto.value!!.end) {
            lotoButtons.value += i.toString().padStart(2, '0')
        }
        // The first multiplier and first contest become defaults, so a guess can be added without
        // opening either picker.
        if (loto.value!!.multipliers.isNotEmpty()) {
            lotoMultiplierSelected.value = loto.value!!.multipliers[0]
        }
        if (contests.value.isNotEmpty()) {
            lotoContestSelected.value = contests.value[0]
        }
        // Set last, so the main layout never composes with a half-built grid.
        isReady.value = true
    }

    // The multiplier picker is composed outside the isReady branch and shows as a dialog whenever
    // the flag is set; with no loaded lottery its list is empty.
    if (isSelectMultiplier.value) {
        val multipliers = loto.value?.multipliers ?: listOf()
        // Dismissing flips the flag. Since the dialog only shows while the flag is true, this
        // always closes it.
        Dialog(onDismissRequest = { isSelectMultiplier.value = !isSelectMultiplier.value }) {
            Card(
                shape = RoundedCornerShape(6.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ResponsiveDensity(200))
                    .padding(horizontal = 10.dp, vertical = 10.dp),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(5.dp)
                        .verticalScroll(rememberScrollState()),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Default.Casino,
                            "loto-icon",
                            modifier = Modifier
                                .size(24.dp)
                                .padding(end = 5.dp),
                            tint = LocalContentColor.current,
                        )
                        Text("Selecione a quantidade de números")
                    }
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // Choosing an entry closes the dialog and replaces the multiplier. The
                        // current selection is left as it is, so addHunch may later ask for an
                        // exact count.
                        multipliers.forEach { value ->
                            Button(
                                enabled = true,
                                onClick = {
                                    isSelectMultiplier.value = false
                                    lotoMultiplierSelected.value = value
                                },
                                modifier = Modifier
                                    .weight(1f / ResponsiveDensity(10).value)
                                    .height(ResponsiveDensity(40)),
                                colors = ButtonColors(
                                    contentColor = LocalContentColor.current,
                                    containerColor = MaterialTheme.colorScheme.primary,
                                    disabledContainerColor = Color.Gray,
                                    disabledContentColor = Color.DarkGray,
                                ),
                                contentPadding = PaddingValues(0.dp),
                            ) {
                                Text(
                                    value.numbers.toString(), style = TextStyle(
                                        fontSize = ResponsiveText(12),
                                        fontWeight = FontWeight.Bold,
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The Box stacks a scrolling grid column and a bottom action column aligned to BottomCenter,
    // so the action rows are drawn over the lower part of the grid.
    if (isReady.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Goes to "home" and pops the back stack up to and including the old
                        // "home" entry, so the stack holds a single home screen.
                        IconButton(
                            onClick = {
                                controller?.navigate("home") {
                                    popUpTo("home") { inclusive = true }
                                }
                            },
                            content = {
                                Icon(
                                    imageVector = Icons.Filled.KeyboardArrowLeft,
                                    contentDescription = "Play",
                                    modifier = Modifier.size(32.dp),
                                    tint = Color.Black,
                                )
                            }
                        )
                        loto.value?.let {
                            Text(
                                it.label,
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                    // The dropdown is declared inside the button content, so it opens from that
                    // button; the label shows the chosen contest's formatted date.
                    TextButton(
                        onClick = {
                            isSelectExtractions.value = true
                        },
                        content = {
                            Icon(
                                imageVector = Icons.Default.Casino,
                                contentDescription = "Back",
                                modifier = Modifier.size(20.dp),
                                tint = LocalContentColor.current,
                            )
                            Text(
                                if (lotoContestSelected.value == null) "Selecionar extração" else lotoContestSelected.value?.formatted_date!!,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            DropdownMenu(
                                expanded = isSelectExtractions.value,
                                onDismissRequest = { isSelectExtractions.value = false },
                            ) {
                                // Each contest in the loaded list becomes an item; picking one
                                // replaces the selection and closes the menu.
                                contests.value.forEach { contest ->
                                    DropdownMenuItem(
                                        text = { Text(contest.formatted_date) },
                                        onClick = {
                                            lotoContestSelected.value = contest
                                            isSelectExtractions.value = false
                                        },
                                    )
                                }
                            }
                        }
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label shows the size of the guess, not the multiplier, and shows 0 while
                    // nothing is chosen.
                    TextButton(
                        onClick = {
                            isSelectMultiplier.value = true
                        },
                        content = {
                            Text(
                                "Selecionar quant. números: ${if (lotoMultiplierSelected.value == null) 0 else lotoMultiplierSelected.value!!.numbers}",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Icon(
                                imageVector = Icons.Default.Casino,
                                contentDescription = "Back",
                                modifier = Modifier.size(20.dp),
                                tint = LocalContentColor.current,
                            )
                        }
                    )
                }

                FlowRow(
                    modifier = Modifier
                        .padding(5.dp)
                        .fillMaxWidth()
                        .align(Alignment.Start),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Each tap goes through handleSelectButton, which enforces the count limit.
                    // Colour comes from buttonColor, where selected wins over locked.
                    lotoButtons.value.forEach { value ->
                        Button(
                            onClick = {
                                handleSelectButton(lotoMultiplierSelected, lotoButtonsSelected, value)
                            },
                            modifier = Modifier
                                .padding(horizontal = 3.dp, vertical = 3.dp)
                                .fillMaxWidth((0.999f / ResponsiveDensity(10).value)),
                            contentPadding = PaddingValues(0.dp),
                            shape = RoundedCornerShape(0.dp),
                            colors = ButtonColors(
                                containerColor = buttonColor(lotoButtonsSelected, lotoButtonsLocked, value),
                                contentColor = Color.White,
                                disabledContentColor = LocalContentColor.current,
                                disabledContainerColor = Color.White,
                            ),
                        ) {
                            Row(
                                modifier = Modifier.fillMaxSize(1f),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                Text(
                                    value,
                                    style = TextStyle(
                                        fontSize = ResponsiveText(14).value.sp,
                                        fontWeight = FontWeight.Bold,
                                    ),
                                )
                            }
                        }
                    }
                }
            }

            // Three stacked bars: the ticket button, the random/counter/lock row, and the
            // bet/winnings/add row.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(45.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    )
                    // The button stays clickable while empty and only fades to 35% alpha. Tapping
                    // it then shows a toast instead of navigating to "loto-pule".
                    Button(
                        onClick = {
                            if (hunches.value.isEmpty()) {
                                Toast.makeText(context, "Selecione pelo menos 01 palpite", Toast.LENGTH_SHORT).show()
                            } else {
                                controller?.navigate("loto-pule")
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .then(if (hunches.value.isNotEmpty()) Modifier else Modifier.alpha(0.35f)),
                        contentPadding = PaddingValues(0.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = green600),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("BILHETE")
                            BadgedBox(
                                badge = {
                                    Badge {
                                        // Badge text from hunchSize, for example "03" for three
                                        // guesses.
                                        Text(hunchSize(hunches))
                                    }
                                },
                                content = {
                                    Icon(
                                        Icons.Default.ReceiptLong,
                                        "Back",
                                        modifier = Modifier.size(24.dp),
                                    )
                                },
                            )
                        }
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .background(green500),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Draws a fresh random selection that keeps the locked numbers; it does
                    // nothing until a multiplier is set.
                    Button(
                        onClick = {
                            randomSelection(
                                lotoMultiplierSelected = lotoMultiplierSelected,
                                lotoButtonsLocked = lotoButtonsLocked,
                                lotoButtons = lotoButtons,
                                lotoButtonsSelected = lotoButtonsSelected,
                            )
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentPadding = PaddingValues(0.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = green500),
                        content = {
                            Row(
                                modifier = Modifier.fillMaxSize(1f),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceEvenly,
                            ) {
                                Text("Random")
                                Icon(
                                    imageVector = Icons.Default.Casino,
                                    contentDescription = "Back",
                                    modifier = Modifier.size(24.dp),
                                )
                            }
                        }
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Progress toward a complete guess, for example "4/6" with four of six
                        // numbers picked.
                        Text(
                            "${lotoButtonsSelected.value.size}/${lotoMultiplierSelected.value?.numbers ?: 0}",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Toggles between locking the current selection and clearing the lock; the
                    // label and icon follow isLocked.
                    Button(
                        onClick = {
                            handleLockNumbers(
                                isLocked = isLocked,
                                lotoButtonsLocked = lotoButtonsLocked,
                                lotoButtonsSelected = lotoButtonsSelected,
                            )
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentPadding = PaddingValues(0.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = green500),
                        content = {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceEvenly,
                            ) {
                                Text(if (!isLocked.value) "Travar" else "Travado")
                                Icon(
                                    imageVector = if (!isLocked.value) Icons.Outlined.LockOpen else Icons.Filled.Lock,
                                    contentDescription = "Travar",
                                    modifier = Modifier.size(24.dp),
                                )
                            }
                        }
                    )
                }


                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .background(green600),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The field shows the formatted float, not the raw string. On every edit, all
                    // digits left in the text are kept and parsed again as cents, so the shown
                    // value is always rebuilt from betAmount.
                    OutlinedTextField(
                        value = formatCurrency(decimalBetAmount.floatValue),
                        onValueChange = {
                            betAmount.value = it.filter { it.isDigit() }
                            handleChangeBetAmount(betAmount, decimalBetAmount)
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        label = { Text("Aposta") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        shape = RoundedCornerShape(0.dp),
                    )
                    // Read-only and recomputed on each recomposition from the current bet and
                    // multiplier; 0 while no multiplier is chosen.
                    OutlinedTextField(
                        value = formatCurrency(possibleAwardAmount(lotoMultiplierSelected, decimalBetAmount)),
                        onValueChange = {},
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        enabled = false,
                        shape = RoundedCornerShape(0.dp),
                        label = { Text("Ganhos") },
                    )
                    // All validation is in addHunch; the button itself is always enabled.
                    Button(
                        onClick = {
                            addHunch(
                                model,
                                context,
                                loto,
                                lotoMultiplierSelected,
                                lotoContestSelected,
                                decimalBetAmount,
                                lotoButtonsSelected
                            )
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentPadding = PaddingValues(0.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = green600),
                        content = { Text("ADICIONAR") }
                    )
                }

            }
        }
    } else {
        // Shown until the load effect sets isReady. A failed detail request leaves the screen
        // instead of reaching this point.
        AppLoader()
    }

}

/**
 * Converts the cent string into currency units. For example, "1250" becomes 12.5. An empty string,
 * or a digit string too long for an Int, gives null and resets the bet to 0.
 */
private fun handleChangeBetAmount(
    betAmount: MutableState<String>,
    decimalBetAmount: MutableFloatState,
) {
    val cents = betAmount.value.toIntOrNull()
    if (cents != null) {
        decimalBetAmount.floatValue = cents / 100f
    } else {
        decimalBetAmount.floatValue = 0f
    }
}

/**
 * Toggles one number in the selection while respecting the chosen count. Taps are ignored until a
 * multiplier exists.
 */
internal fun handleSelectButton(
    selectedMultiplier: MutableState<LotoMultiplierItem?>,
    selectedButtons: MutableState<List<String>>,
    hunch: String,
) {
    if (selectedMultiplier.value == null) return

    // Removing filters out every equal label, so a duplicate entry would also be dropped.
    if (selectedButtons.value.contains(hunch)) {
        selectedButtons.value = selectedButtons.value.filter { it != hunch }
    } else {
        // A new number is added only below the limit. With numbers = 6 and six already chosen, a
        // seventh tap does nothing until one is removed.
        if ((selectedButtons.value.size) < selectedMultiplier.value!!.numbers) {
            selectedButtons.value += hunch
        }
    }
}

/**
 * Priority is selected (green600), then locked (green500), then Color.Blue. A locked number that
 * is also selected therefore shows as selected.
 */
internal fun buttonColor(
    selectedButtons: MutableState<List<String>>,
    lockedButtons: MutableState<List<String>>,
    hunch: String
): Color {
    if (selectedButtons.value.contains(hunch)) {
        return green600
    } else if (lockedButtons.value.contains(hunch)) {
        return green500
    } else {
        return Color.Blue
    }
}

/**
 * Turning the lock on copies the current selection list; turning it off clears it. The flag flips
 * after the list is set, so the branch reflects the state before the tap.
 */
private fun handleLockNumbers(
    isLocked: MutableState<Boolean>,
    lotoButtonsLocked: MutableState<List<String>>,
    lotoButtonsSelected: MutableState<List<String>>,
) {
    if (!isLocked.value) {
        // The list is shared by reference, which holds up because both states are only ever given
        // new lists, never mutated.
        lotoButtonsLocked.value = lotoButtonsSelected.value
    } else {
        lotoButtonsLocked.value = emptyList()
    }
    isLocked.value = !isLocked.value
}

// Fills the remaining slots with random unlocked numbers and keeps the locked ones
private fun randomSelection(
    lotoMultiplierSelected: MutableState<LotoMultiplierItem?>,
    lotoButtonsLocked: MutableState<List<String>>,
    lotoButtons: MutableState<List<String>>,
    lotoButtonsSelected: MutableState<List<String>>,
) {
    // The random list is built first, and the locked numbers are added after it, so locked numbers
    // come last in the result.
    if (lotoMultiplierSelected.value == null) return
    val randomNumbers = mutableListOf<String>()
    // Only the free slots are drawn. For example, numbers = 6 with 2 locked gives quantity 4, and
    // the final selection has 4 random numbers plus the 2 locked ones.
    val quantity = lotoMultiplierSelected.value!!.numbers - lotoButtonsLocked.value.size

    // When the locked numbers already fill or exceed the count, the current selection is left
    // unchanged.
    if (quantity <= 0) return

    // Draws with replacement from the full grid and throws away locked numbers and repeats, so
    // every accepted number is distinct and unlocked.
    while (randomNumbers.size < quantity) {
        val selectedNumber = lotoButtons.value.random()
        if (!lotoButtonsLocked.value.contains(selectedNumber) && !randomNumbers.contains(selectedNumber)) {
            randomNumbers.add(selectedNumber)
        }
    }
    lotoButtonsLocked.value.forEach { randomNumbers.add(it) }

    // Replaces the whole selection, so numbers picked by hand but not locked are dropped.
    lotoButtonsSelected.value = randomNumbers
}

/**
 * Award equals the bet times the multiplier's factor. For example, a bet of 2.5 with multiplier
 * 100 gives 250; with no multiplier it is 0.
 */
private fun possibleAwardAmount(
    lotoMultiplierSelected: MutableState<LotoMultiplierItem?>,
    decimalBetAmount: MutableFloatState,
): Float {
    if (lotoMultiplierSelected.value == null) return 0f
    return decimalBetAmount.floatValue * lotoMultiplierSelected.value!!.multiplier
}


/**
 * Checks run in a fixed order, and the first failure shows its toast and stops. The order is: a
 * lottery selected in the model, loaded details, a multiplier, a contest, a bet in range, and then
 * an exact number count.
 */
private fun addHunch(
    model: AuthViewModel,
    context: Context,
    loto: MutableState<LotoDetail?>,
    lotoMultiplierSelected: MutableState<LotoMultiplierItem?>,
    lotoContestSelected: MutableState<LotoContest?>,
    decimalBetAmount: MutableFloatState,
    lotoButtonsSelected: MutableState<List<String>>,
) {
    if (model.lotoSelected.value == null) {
        Toast.makeText(context, "Ocorreu um erro ao adicionar palpite", Toast.LENGTH_SHORT).show()
        return
    }
    if (loto.value == null) {
        Toast.makeText(
            context,
            "Loteria não identificada, feche o aplicativo e abra novamente",
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    if (lotoMultiplierSelected.value == null) {
        Toast.makeText(context, "É necessário selecionar a quantidade de números", Toast.LENGTH_SHORT)
            .show()
        return
    }
    if (lotoContestSelected.value == null) {
        Toast.makeText(context, "É necessário selecionar uma extração", Toast.LENGTH_SHORT).show()
        return
    }
    // Rejects a bet outside the range named in the message; a zero bet, such as an empty field,
    // fails here.
    if (decimalBetAmount.floatValue < 0.01 || decimalBetAmount.floatValue > 100000f) {
        Toast.makeText(
            context,
            "Valor de aposta deve ser maior que R$ 0,01 e menor que R$ 100.000,00",
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    // The count must match exactly, so a selection left larger or smaller after changing the
    // multiplier is refused here.
    if (lotoMultiplierSelected.value!!.numbers != lotoButtonsSelected.value.size) {
        Toast.makeText(
            context,
            "Selecione exatamente ${lotoMultiplierSelected.value!!.numbers} números",
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    // Each guess gets a random UUID, so two guesses with the same numbers are still separate
    // entries. The award is computed again here from the current bet and multiplier.
    val hunch = LotoPuleHunch(
        id = UUID.randomUUID().toString(),
        contest = lotoContestSelected.value!!.contest,
        bet_amount = decimalBetAmount.floatValue,
        loto_id = model.lotoSelected.value!!.id,
        award_amount = possibleAwardAmount(lotoMultiplierSelected, decimalBetAmount),
        loto_display = loto.value?.label ?: "Loteria",
        selections = lotoButtonsSelected.value,
        contest_date = lotoContestSelected.value!!.formatted_date,
    )

    // The selection is replaced, not mutated, so the guess keeps the list it was built with. The
    // bet, multiplier, contest and lock stay as they are for the next guess.
    lotoButtonsSelected.value = emptyList()
    model.addLotoPuleItem(hunch)
}

/**
 * Formats the guess count for the badge with two digits and a cap. For example, 0 gives "00", 7
 * gives "07", 42 gives "42" and 150 gives "99+".
 */
internal fun hunchSize(hunches: State<List<LotoPuleHunch>>): String {
    val size = hunches.value.size
    // The cap is checked first, so three-digit counts never reach the padding or plain cases.
    if (size > 99) return "99+"
    if (size < 10) return "0${size}"
    return size.toString()
}
