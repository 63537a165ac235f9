/*
 * Builds a Compose screen where the user keys in a bet amount in cents and picks how it applies to
 * the chosen hunches, then turns the bet into pule items. The composable reads the lotteries,
 * hunches, modality and award from the model's flows. It keeps the typed digits, their decimal
 * value and the "dividido"/"multiplicado" choice in local remembered state. Each keypad press goes
 * to handleKeyPress, which updates the digits and decimal value through decimalAmount or, on
 * confirm, passes everything to handleConfirmation. That step checks the total, adds one item per
 * selected lottery to the model, clears two model fields and navigates to "jb-pule".
 */
package bet.fabrica.app

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.components.KeyboardItem
import bet.fabrica.app.components.NumericKeyboardComponent
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.yellow100
import java.util.UUID

/**
 * Shows the modality name and unit count, the typed amount, and two selectable cards, with the
 * numeric keypad in the lower half. "Divisor" shows the amount as typed; "Multiplicado" shows it
 * times the unit count.
 */
@Composable
fun JbBetAmountScreen(controller: NavController? = null) {
    val model = LocalAuth.current
    val context = LocalContext.current

    // Decimal value derived from betAmount; only decimalAmount writes it, so the two stay in step.
    val decimalBetAmount = remember { mutableFloatStateOf(0f) }
    // Raw typed digits with no separator, e.g. "1234" for R$ 12,34.
    val betAmount = remember { mutableStateOf("") }
    // Defaults to "dividido"; these exact strings are compared in the cards and in
    // handleConfirmation, so a change must be made in every place.
    val selectedType = remember { mutableStateOf("dividido") }

    // collectAsState makes the screen recompose when the model's lists or selections change, and
    // gives the helpers State objects they read at call time.
    val selectedLotteries = model.jbSelectedLotteries.collectAsState()
    val selectedHunches = model.jbHunches.collectAsState()
    val selectedModality = model.jbSelectedModality.collectAsState()
    val selectedAward = model.jbSelectedAward.collectAsState()

    LaunchedEffect(true) {
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.White)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())) {
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .background(yellow100)
                    .padding(horizontal = 5.dp, vertical = 15.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("${selectedModality.value?.name ?: "Modalidade"}", fontSize = 16.sp)
                    // Unit count, e.g. 3 hunches with an award weight of 2 show 6.
                    Text("${units(selectedHunches, selectedAward)}", fontSize = 16.sp)
                }

                Row(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = ResponsiveDensity(13)), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically){
                    // The header amount always reflects the typed value, whichever card is
                    // selected.
                    Text(text = "R$ ${(decimalBetAmount.floatValue.formatCurrency())}", style = MaterialTheme.typography.headlineMedium)
                }

                Row(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp, vertical = 5.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                    // Both cards take equal width; tapping one sets selectedType, which recolours
                    // that card green and switches its caption.
                    Column(modifier = Modifier
                        .weight(1f)
                        .background(if (selectedType.value == "dividido") green500 else yellow100)
                        .padding(horizontal = 5.dp, vertical = 10.dp)
                        .clickable(onClick = { selectedType.value = "dividido" })
                        .focusProperties {
                            canFocus = false
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    )
                    {
                        Text(text = "Divisor", style = MaterialTheme.typography.bodyMedium)
                        Spacer(modifier = Modifier.size(5.dp))
                        Text(text = "R$ ${(decimalBetAmount.floatValue.formatCurrency())}", style = MaterialTheme.typography.bodyLarge)
                        Spacer(modifier = Modifier.size(5.dp))
                        Text(text = "${if (selectedType.value == "dividido") "Selecionado" else "Selecionar"}", style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(modifier = Modifier.size(25.dp))

                    Column(modifier = Modifier
                        .weight(1f)
                        .background(if (selectedType.value == "multiplicado") green500 else yellow100)
                        .padding(horizontal = 5.dp, vertical = 10.dp)
                        .clickable(onClick = { selectedType.value = "multiplicado" })
                            .focusProperties {
                                canFocus = false
                            },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    )
                    {
                        Text(text = "Multiplicado", style = MaterialTheme.typography.bodyMedium)
                        Spacer(modifier = Modifier.size(5.dp))
                        // Preview of the total charged in multiplied mode, e.g. R$ 2,50 over 6
                        // units shows R$ 15,00.
                        Text(text = "R$ ${multiplierAmount(selectedHunches, selectedAward, decimalBetAmount).formatCurrency()}", style = MaterialTheme.typography.bodyLarge)
                        Spacer(modifier = Modifier.size(5.dp))
                        Text(text = "${if (selectedType.value == "multiplicado") "Selecionado" else "Selecionar"}", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // Shares the height equally with the scrolling upper column through weight(1f).
            Column(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color.Red), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                // showComma is false because input is always whole cents; the callback forwards
                // every key together with all the state needed to confirm.
                NumericKeyboardComponent(
                    showComma = false,
                    onKeyPress = { btn ->
                        handleKeyPress(
                            betAmount,
                            decimalBetAmount,
                            selectedModality,
                            selectedAward,
                            selectedType,
                            selectedLotteries,
                            model,
                            controller,
                            selectedHunches,
                            btn
                        )
                    }
                )
            }
        }
    }
}

/**
 * Multiplies the hunch count by the award weight, using 1 when no award is selected; zero hunches
 * give 0.
 */
private fun units(selectedHunches: State<List<String>>, selectedAward: State<JbModalityAward?>): Int{
    return selectedHunches.value.size * (selectedAward.value?.weight ?: 1)
}

/**
 * Computes the same unit count as units, times the decimal amount; with 2.50 and 6 units it
 * returns 15.0.
 */
private fun multiplierAmount(selectedHunches: State<List<String>>, selectedAward: State<JbModalityAward?>, decimalBetAmount: MutableFloatState): Float{
    val units = selectedHunches.value.size * (selectedAward.value?.weight ?: 1)
    return decimalBetAmount.floatValue * units
}

// Typed digits are cents; converts them to the decimal amount.
private fun decimalAmount(betAmount: MutableState<String>, decimalBetAmount: MutableFloatState) {
    // An empty string, or digits too long for Int, make toIntOrNull return null, so the value
    // falls back to 0 while the digits remain in betAmount.
    val convert = betAmount.value.toIntOrNull()
    if(convert != null){
        // Dividing by 100 turns "1234" into 12.34.
        decimalBetAmount.floatValue = convert.toFloat() / 100
    }else{
        decimalBetAmount.floatValue = 0f
    }
}

/**
 * Does nothing when the modality or award is unset; otherwise it computes the total, checks the
 * limits and writes the bet to the model.
 */
private fun handleConfirmation(
    selectedModality: State<JbModality?>,
    selectedAward: State<JbModalityAward?>,
    decimalBetAmount: MutableFloatState,
    selectedType: MutableState<String>,
    selectedLotteries: State<List<JbLottery>>,
    model: AuthViewModel,
    controller: NavController?,
    selectedHunches: State<List<String>>,
) {
    if (selectedModality.value != null && selectedAward.value != null) {

        // In "dividido" mode the typed amount is the total; in "multiplicado" it is scaled by the
        // unit count, so typing 2.00 with 6 units gives 12.00.
        var betAmount = decimalBetAmount.floatValue
        if (selectedType.value == "multiplicado"){
            betAmount = multiplierAmount(selectedHunches, selectedAward, decimalBetAmount)
        }
        // Totals below 0.01 or above 10000 are only logged, so no item is added and the screen
        // stays; both bounds themselves are accepted.
        if (betAmount < 0.01f){
            Log.d("COnfimr", "Menor valor")
        }else if(betAmount > 10000f){
            Log.d("COnfimr", "Maior que o m\u00e1ximo")
        }else{
            // Each selected lottery receives its own item carrying the full total as pule_amount;
            // an empty lottery list adds nothing but still clears and navigates.
            selectedLotteries.value.forEach { lottery ->
                val multiplier = selectedModality.value?.multiplier ?: 1
                // Splits the total evenly over the units: 12.00 over 3 hunches with weight 2 gives
                // 2.00 per unit, and with an odd of 18 award_amount becomes 36.00.
                val unitValue = betAmount / (selectedHunches.value.size * (selectedAward.value?.weight ?: 1))

                // A fresh random UUID keeps items distinct even when the same bet is confirmed
                // twice; hunches are stored joined by "-".
                model.addJbPuleItem(JbPuleItem(
                    id = UUID.randomUUID().toString(),
                    lottery = lottery.lottery,
                    hour = lottery.extraction_time,
                    loto_label = lottery.label,
                    modality_display = selectedModality.value!!.name,
                    modality = selectedModality.value!!.id,
                    hunches = selectedHunches.value.joinToString("-"),
                    odd = multiplier,
                    unit_amount = unitValue,
                    award_amount = unitValue * multiplier,
                    pule_amount = betAmount,
                    award = selectedAward.value!!.ref,
                    award_label = selectedAward.value!!.label
                ))
            }
            // These run only after a successful confirmation, before leaving the screen.
            model.clearClientDefaultName()
            model.clearPinGiftNumber()
            // With a null controller the items are still added but no navigation happens.
            controller?.navigate("jb-pule")
        }
    }
}

/**
 * Dispatches on the key's string value: digits append, backspace removes the last digit, confirm
 * submits, and any other value is ignored.
 */
private fun handleKeyPress(
    betAmount: MutableState<String>,
    decimalBetAmount: MutableFloatState,
    selectedModality: State<JbModality?>,
    selectedAward: State<JbModalityAward?>,
    selectedType: MutableState<String>,
    selectedLotteries: State<List<JbLottery>>,
    model: AuthViewModel,
    controller: NavController?,
    selectedHunches: State<List<String>>,
    btn: KeyboardItem,
) {
    when (btn.value) {
        in listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0") -> {
            // Appending keeps the digits as cents, so "0" then "5" gives "05", shown as 0.05.
            betAmount.value += btn.value
            decimalAmount(betAmount, decimalBetAmount)
        }

        "backspace" -> {
            // dropLast on an empty string returns an empty string, so the amount stays 0.
            betAmount.value = betAmount.value.dropLast(1)
            decimalAmount(betAmount, decimalBetAmount)
        }
        "confirm" -> {
            // Confirmation uses the current decimal value and selections; the typed digits are not
            // cleared here.
            handleConfirmation(
                selectedModality,
                selectedAward,
                decimalBetAmount,
                selectedType,
                selectedLotteries,
                model,
                controller,
                selectedHunches,
            )
        }

    }
}
