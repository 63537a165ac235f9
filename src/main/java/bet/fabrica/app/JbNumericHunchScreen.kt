/*
 * Collects numeric guesses for the selected modality from an on-screen keyboard, shows the guesses
 * collected so far, and on confirm hands them to the view model before navigating to "jb-awards".
 * Each key press goes to handleKeyPress, which either changes the digits being typed, removes a
 * guess, adds a random guess or confirms. Typed and random input both pass through
 * checkCompletedCurrent, which formats a complete entry with the modality's regex_sample and adds
 * it if it is not already listed. The hunches and current states are created once by the
 * composable and passed by reference to every helper, which reads and replaces their values.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import bet.fabrica.app.components.KeyboardItem
import bet.fabrica.app.components.NumericKeyboardComponent
import bet.fabrica.app.ui.theme.yellow100

@Composable
fun JbNumericHunchScreen(controller: NavController? = null) {
    val model = LocalAuth.current
    val context = LocalContext.current
    // Collected as State so the header recomposes when the modality changes; the helpers read
    // .value at the moment a key is pressed.
    val selectedModality = model.jbSelectedModality.collectAsState()
    // Always replaced by a new list rather than mutated, so Compose sees each change and the
    // joined text recomposes.
    val hunches = remember { mutableStateOf<List<String>>(listOf()) }
    // Digits typed for the guess in progress; cleared once they form an accepted guess.
    val current = remember { mutableStateOf("") }

    LaunchedEffect(true) {
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(top = 10.dp)) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(yellow100)
                        .padding(horizontal = 5.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(text = "Modalidade")
                    // Falls back to the same label when no modality has been selected yet.
                    Text(text = selectedModality.value?.name ?: "Modalidade")
                }
                Spacer(modifier = Modifier.size(10.dp))
                Column(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    // Display selected numbers
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .background(Color.LightGray)
                    ) {
                        Text(
                            text = displayHunches(hunches),
                            modifier = Modifier.padding(8.dp),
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
                            .fillMaxWidth()
                            .padding(top = 20.dp, bottom = 20.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = "${current.value}",
                            fontSize = 25.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            // Both columns use weight 1f, so the keyboard and the display area split the height
            // evenly.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Color.Red)
            ) {
                // Create keyboard
                NumericKeyboardComponent(
                    isClearAllEnabled = false,
                    isConfirmEnabled = false,
                    onKeyPress = { key ->
                        handleKeyPress(
                            current,
                            hunches,
                            selectedModality,
                            context,
                            model,
                            controller,
                            key
                        )
                    }
                )
            }
        }
    }
}

private fun checkCompletedCurrent(
    selectedModality: State<JbModality?>,
    hunches: MutableState<List<String>>,
    current: MutableState<String>,
    hunch: String
) {
    // Acts only when the input is exactly hunch_size characters long. A shorter input waits for
    // more digits. A duplicate keeps current filled, so further digits make it longer than
    // hunch_size and nothing more is added until backspace shortens it.
    if (selectedModality.value != null && selectedModality.value!!.hunch_size == hunch.length) {
        Log.d("Checkcomplete", selectedModality.value!!.regex_sample)

        var selectedNumberIndex = 0
        var parsedHunch = ""
        // '.' emits "x" and '#' takes the next input digit; other sample characters are skipped.
        // For example, sample "..##" and input "12" give "xx12". Digits beyond the number of '#'
        // are dropped, and a sample with more '#' than hunch_size would index past the input.
        for (chr in selectedModality.value!!.regex_sample) {
            when (chr) {
                '.' -> {
                    parsedHunch += "x"
                }

                '#' -> {
                    parsedHunch += hunch[selectedNumberIndex++]
                }
            }
        }
        println(parsedHunch)

        // Duplicates of an already formatted guess are ignored.
        if (!hunches.value.contains(parsedHunch)) {
            hunches.value = hunches.value + parsedHunch
            current.value = ""
        }
    }
}

private fun displayHunches(hunches: MutableState<List<String>>): String {
    return hunches.value.joinToString("  ")
}

/**
 * Builds hunch_size random digits (for a size of 3, for example "407") and runs them through the
 * same completion check, so a random guess is formatted and de-duplicated like a typed one.
 */
private fun handleRandom(
    selectedModality: State<JbModality?>,
    hunches: MutableState<List<String>>,
    current: MutableState<String>
) {
    if (selectedModality.value != null) {
        checkCompletedCurrent(
            selectedModality,
            hunches,
            current,
            (1..selectedModality.value!!.hunch_size).map { _ -> (0..9).random() }
                .joinToString(""))
    }
}

/**
 * Does nothing without a modality. With an empty list it only shows the toast. Otherwise it stores
 * the list in the model and navigates; with a null controller the list is stored but no navigation
 * happens.
 */
private fun handleConfirmation(
    selectedModality: State<JbModality?>,
    hunches: MutableState<List<String>>,
    context: Context,
    model: AuthViewModel,
    controller: NavController?
) {
    if (selectedModality.value != null) {
        if (hunches.value.isEmpty()) {
            Toast.makeText(
                context,
                "É necessário selecionar pelo menos 1 palpite",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        model.setHunches(hunches.value)
        controller?.navigate("jb-awards")
    }
}

private fun handleKeyPress(
    current: MutableState<String>,
    hunches: MutableState<List<String>>,
    selectedModality: State<JbModality?>,
    context: Context,
    model: AuthViewModel,
    controller: NavController?,
    item: KeyboardItem
) {
    // Only the ten digit keys add to the current input; every digit is checked at once, so
    // reaching hunch_size completes the guess.
    if (listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0").contains(item.value)) {
        current.value += item.value

        // checking if current is completed
        checkCompletedCurrent(selectedModality, hunches, current, current.value)
    } else if (item.value == "backspace") {
        // Backspace on an empty input removes the last completed guess instead, and does nothing
        // when the list is empty too.
        if (current.value.isEmpty())
            hunches.value = hunches.value.dropLast(1)
        else
            current.value = current.value.dropLast(1)
    } else if (item.value == "random") {
        handleRandom(selectedModality, hunches, current)
    } else if (item.value == "confirm") {
        handleConfirmation(selectedModality, hunches, context, model, controller)
    }
}
