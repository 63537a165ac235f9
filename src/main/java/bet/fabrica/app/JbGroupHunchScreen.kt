/*
 * Builds a betting screen where the user enters number groups on a keypad, collects them as a list
 * of formatted guesses and then confirms them. The composable keeps two pieces of remembered
 * state, the list of finished guesses and the digits typed so far, and shows both above the
 * keypad. Every key press goes through handleKeyPress, which either adds digits, generates a
 * random guess, deletes, or confirms. A guess is finished only when its length matches the
 * selected modality's hunch_size, and is then reshaped by that modality's regex_sample. Confirming
 * stores the list on the shared model and moves to the "jb-awards" route.
 */
package bet.fabrica.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.components.GroupKeyboardComponent
import bet.fabrica.app.components.KeyboardItem
import bet.fabrica.app.ui.theme.yellow100

@Composable
fun JbGroupHunchScreen(controller: NavController? = null) {
    val model = LocalAuth.current
    val context = LocalContext.current
    // Collected as state so the header and the input rules follow whatever modality is currently
    // selected on the model.
    val modelSelected = model.jbSelectedModality.collectAsState()
    // Doubles as the set of keys treated as number input and as the pool for random picks; every
    // entry is two characters, which the backspace branch relies on.
    val list: List<String> = listOf(
        "01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
        "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
        "21", "22", "23", "24", "25",
    )
    // Remembered across recompositions and passed as MutableState so the helper functions can
    // change it and trigger a redraw.
    var hunches = remember { mutableStateOf<List<String>>(emptyList()) }
    // Raw digits typed for the guess in progress, always a concatenation of two-character keys.
    var current = remember { mutableStateOf("") }
    LaunchedEffect(true) { }
    Box(
        modifier = Modifier
            .fillMaxSize(1f)
            .background(Color.White),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // With weights 1 and 1.5 against the keypad column below, this area gets 40% of the
            // height and the keypad 60%.
            Column(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .weight(1f),

                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,

            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .background(yellow100)
                        .padding(horizontal =  5.dp, vertical =  15.dp),

                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        modifier = Modifier,
                        text = "${modelSelected.value?.name ?: "Modalidade"}",
                        fontSize = 16.sp,
                    )
                }
                Column(
                    modifier = Modifier
                        .fillMaxHeight(1f),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(1f)
                            .padding(16.dp)
                            .background(Color.LightGray),
                        contentAlignment = Alignment.TopStart,
                    ){
                        Text(
                            modifier = Modifier
                                .padding(8.dp),
                            text = displayHunches(hunches),
                            color = Color.Black,
                            fontWeight = FontWeight.SemiBold,
                            softWrap = true,
                            style = TextStyle(
                                fontSize = 18.sp,
                                lineHeight = 28.sp
                            )
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(1f)
                            .padding(
                                    top = 20.dp,
                                    bottom =  20.dp,
                            ),                        horizontalArrangement = Arrangement
                            .Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = "${current.value}",
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 25.sp,
                        )
                    }
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .weight(1.5f)
                    .background(Color.Red),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each key's KeyboardItem is handed to handleKeyPress together with all screen
                // state, since the helpers hold no state of their own.
                GroupKeyboardComponent(
                    onItemClick = {
                        handleKeyPress(
                            list = list,
                            current = current,
                            hunches = hunches,
                            selectedModality = modelSelected,
                            context = context,
                            model = model,
                            controller = controller,
                            item = it
                        )
                    }
                )
            }

        }
    }
}

/**
 * Separates guesses with two spaces, so ["03x17", "1207"] shows as "03x17  1207"; an empty list
 * shows nothing.
 */
private fun displayHunches(
    hunches: MutableState<List<String>>
): String {
    return hunches.value.joinToString("  ")
}

/**
 * Without a selected modality this does nothing at all; with an empty list it only shows a toast.
 */
private fun handleConfirmation(
    selectedModality: State<JbModality?>,
    hunches: MutableState<List<String>>,
    context: Context,
    model: AuthViewModel,
    controller: NavController?,
) {
    selectedModality.value ?: return
    if (hunches.value.isEmpty()) {
        Toast.makeText(
            context,
            "É necessário selecionar pelo menos 1 palpite",
            Toast.LENGTH_LONG,
        ).show()
        return
    }
    // The list is stored on the shared model before navigating, so it is saved before the screen
    // changes.
    model.setHunches(hunches.value)
    controller?.navigate("jb-awards")
}

/**
 * Turns the typed digits into a finished guess once they reach the modality's hunch_size, then
 * adds it unless it is already in the list.
 */
private fun checkCompletedCurrent(
    selectedModality: State<JbModality?>,
    hunches: MutableState<List<String>>,
    current: MutableState<String>,
    hunch: String
) {
    // check if the hunch is full
    selectedModality.value ?: return
    // Shorter input returns here, leaving current as it is so more keys can be added.
    if (selectedModality.value!!.hunch_size != hunch.length) return
    Log.d("Checkcomplete", "${selectedModality.value!!.regex_sample}")
    // fill each '#' of the sample with the next hunch digit and each '.' with "x"
    val expression = selectedModality.value!!.regex_sample
    // Index into hunch, advanced only on '#' positions; any character other than '#' or '.' in the
    // sample adds nothing.
    var count = 0
    var result = ""
    // For example, with hunch "0317" and a sample "##.##", this yields "03x17".
    expression.forEach {
        if (it == '#') {
            result += hunch[count].toString()
            count += 1
        } else if (it == '.') {
            result += "x"
        }
    }

    // A duplicate is not added, and in that case current is also left uncleared.
    if (!hunches.value.contains(result)) {
        hunches.value = hunches.value + result
        current.value = ""
    }
}

/**
 * Picks hunch_size / 2 random two-character keys, so a hunch_size of 4 gives something like "12" +
 * "07" = "1207", and sends it through the same completion check as typed input.
 */
private fun handleRandom(
    selectedModality: State<JbModality?>,
    list: List<String>,
    hunches: MutableState<List<String>>,
    current: MutableState<String>,
) {
    // No guess is generated until a modality is selected.
    selectedModality.value ?: return
    val half = selectedModality.value!!.hunch_size / 2
    var result = ""
    repeat(half) {
        result += list.random()
    }
    checkCompletedCurrent(
        selectedModality = selectedModality,
        hunches = hunches,
        current = current,
        hunch = result
    )
}

/**
 * Routes a key press by its value: number keys from list, "random", "backspace" and "confirm"; any
 * other value is ignored.
 */
private fun handleKeyPress(
    list: List<String>,
    current: MutableState<String>,
    hunches: MutableState<List<String>>,
    selectedModality: State<JbModality?>,
    context: Context,
    model: AuthViewModel,
    controller: NavController?,
    item: KeyboardItem,
) {
    if (list.contains(item.value)) {
        // Each key adds two characters, so "03" then "17" makes "0317" before the completion check
        // runs.
        current.value += item.value
        checkCompletedCurrent(
            selectedModality = selectedModality,
            hunches = hunches,
            current = current,
            hunch = current.value
        )
    } else if (item.value == "random") {
        handleRandom(
            selectedModality = selectedModality,
            list = list,
            hunches = hunches,
            current = current
        )
    } else if (item.value == "backspace") {
        // With nothing typed, backspace removes the last finished guess instead; on an empty list
        // this leaves it empty.
        if (current.value.isEmpty()) {
            hunches.value = hunches.value.dropLast(1)
        } else {
            // Removes exactly one two-character key from the input in progress.
            current.value = current.value.dropLast(2)
        }
    } else if (item.value == "confirm") {
        handleConfirmation(
            selectedModality = selectedModality,
            hunches = hunches,
            context = context,
            model = model,
            controller = controller,
        )
    }
}
