/*
 * Draws a four-row numeric keypad and reports each press as a KeyboardItem; the caller decides
 * what each key does. Rows share the height equally by weight, and inside a row keys share the
 * width by weight through KeyButton. Most labels come from shared singleton lambdas; a few are
 * written inline with the same style. The flags only change which keys show, whether clear is
 * enabled, and the confirm color.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bet.fabrica.app.ui.theme.gray400
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.orange500
import bet.fabrica.app.ui.theme.yellow100

/**
 * Emits one KeyboardItem per press: "0".."9", "clear" (C), "random" (+), "," (only when
 * showComma), "backspace" and "confirm". Callers switch on value and ignore the keys they don't use.
 */
@Composable
fun NumericKeyboardComponent(
    isClearAllEnabled: Boolean = true,
    isConfirmEnabled: Boolean = true,
    showComma: Boolean = true,
    onKeyPress: (KeyboardItem) -> Unit = {}
) {
    // Fills the space it is given; each of the four rows has weight 1f, so each gets a quarter of
    // the height.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        // Four keys of weight 1 each, so every key takes a quarter of the row width.
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            KeyButton(KeyboardItem("1", "1"), onKeyPress, content = NumericKeyboardDigit1Label.content)
            // Inline labels with the same 20 sp black text as the shared digit objects.
            KeyButton(KeyboardItem("2", "2"), onKeyPress) { Text("2", color = Color.Black, fontSize = 20.sp) }
            KeyButton(KeyboardItem("3", "3"), onKeyPress) { Text("3", color = Color.Black, fontSize = 20.sp) }
            // The first KeyboardItem argument is the display text and the second is the value
            // callers switch on; here both are "backspace".
            KeyButton(KeyboardItem("backspace", "backspace"), onKeyPress, color = orange500, content = NumericKeyboardBackspaceIcon.content)
        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            KeyButton(KeyboardItem("4", "4"), onKeyPress, content = NumericKeyboardDigit4Label.content)
            KeyButton(KeyboardItem("5", "5"), onKeyPress, content = NumericKeyboardDigit5Label.content)
            KeyButton(KeyboardItem("6", "6"), onKeyPress, content = NumericKeyboardDigit6Label.content)
            // Shows C but reports value "clear". When isClearAllEnabled is false the button is
            // disabled, so no KeyboardItem is emitted for it.
            KeyButton(KeyboardItem("C", "clear"), onKeyPress, enabled = isClearAllEnabled, color = gray400, content = NumericKeyboardClearLabel.content)
        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            KeyButton(KeyboardItem("7", "7"), onKeyPress, content = NumericKeyboardDigit7Label.content)
            KeyButton(KeyboardItem("8", "8"), onKeyPress, content = NumericKeyboardDigit8Label.content)
            KeyButton(KeyboardItem("9", "9"), onKeyPress, content = NumericKeyboardDigit9Label.content)
            // Shows "+" but reports value "random".
            KeyButton(KeyboardItem("+", "random"), onKeyPress, color = gray400, content = NumericKeyboardRandomLabel.content)
        }
        // Weights are comma 1, zero 1 and confirm 2. With the comma that is 4 in total, so comma
        // and zero each take a quarter and confirm half; without it, zero takes a third and
        // confirm two thirds.
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            if (showComma) {
                KeyButton(KeyboardItem(",", ","), onKeyPress) { Text(",", color = Color.Black, fontSize = 20.sp) }
            }
            KeyButton(KeyboardItem("0", "0"), onKeyPress, content = NumericKeyboardDigit0Label.content)
            // isConfirmEnabled only sets the colour: the hunch screen passes false and still needs
            // the key to move on.
            KeyButton(
                KeyboardItem("check", "confirm"),
                onKeyPress,
                weight = 2f,
                color = if (isConfirmEnabled) green600 else gray400,
                content = GroupKeyboardLabels.checkIcon
            )
        }
    }
}

/**
 * RowScope is the receiver because Modifier.weight is only available inside a row.
 */
@Composable
private fun RowScope.KeyButton(
    item: KeyboardItem,
    onKeyPress: (KeyboardItem) -> Unit,
    enabled: Boolean = true,
    weight: Float = 1f,
    color: Color = yellow100,
    content: @Composable RowScope.() -> Unit
) {
    // The item is captured in onClick, so each press reports the same KeyboardItem. Square
    // corners, a 1 dp white border and zero content padding make the keys meet as a grid, with the
    // whole key left for the label.
    Button(
        onClick = { onKeyPress(item) },
        modifier = Modifier.weight(weight).fillMaxHeight(),
        enabled = enabled,
        shape = RoundedCornerShape(0.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color),
        border = BorderStroke(1.dp, Color.White),
        contentPadding = PaddingValues(0.dp),
        content = content
    )
}
