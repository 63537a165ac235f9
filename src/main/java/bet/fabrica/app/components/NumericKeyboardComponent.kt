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
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            KeyButton(KeyboardItem("1", "1"), onKeyPress, content = `ComposableSingletons$NumericKeyboardComponentKt$1`.lambda_1)
            KeyButton(KeyboardItem("2", "2"), onKeyPress) { Text("2", color = Color.Black, fontSize = 20.sp) }
            KeyButton(KeyboardItem("3", "3"), onKeyPress) { Text("3", color = Color.Black, fontSize = 20.sp) }
            KeyButton(KeyboardItem("backspace", "backspace"), onKeyPress, color = orange500, content = `ComposableSingletons$NumericKeyboardComponentKt$5`.lambda_5)
        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            KeyButton(KeyboardItem("4", "4"), onKeyPress, content = `ComposableSingletons$NumericKeyboardComponentKt$10`.lambda_10)
            KeyButton(KeyboardItem("5", "5"), onKeyPress, content = `ComposableSingletons$NumericKeyboardComponentKt$11`.lambda_11)
            KeyButton(KeyboardItem("6", "6"), onKeyPress, content = `ComposableSingletons$NumericKeyboardComponentKt$12`.lambda_12)
            KeyButton(KeyboardItem("C", "clear"), onKeyPress, enabled = isClearAllEnabled, color = gray400, content = `ComposableSingletons$NumericKeyboardComponentKt$2`.lambda_2)
        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            KeyButton(KeyboardItem("7", "7"), onKeyPress, content = `ComposableSingletons$NumericKeyboardComponentKt$13`.lambda_13)
            KeyButton(KeyboardItem("8", "8"), onKeyPress, content = `ComposableSingletons$NumericKeyboardComponentKt$14`.lambda_14)
            KeyButton(KeyboardItem("9", "9"), onKeyPress, content = `ComposableSingletons$NumericKeyboardComponentKt$15`.lambda_15)
            KeyButton(KeyboardItem("+", "random"), onKeyPress, color = gray400, content = `ComposableSingletons$NumericKeyboardComponentKt$4`.lambda_4)
        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            if (showComma) {
                KeyButton(KeyboardItem(",", ","), onKeyPress) { Text(",", color = Color.Black, fontSize = 20.sp) }
            }
            KeyButton(KeyboardItem("0", "0"), onKeyPress, content = `ComposableSingletons$NumericKeyboardComponentKt$3`.lambda_3)
            // isConfirmEnabled only sets the colour: the hunch screen passes false and still needs
            // the key to move on.
            KeyButton(
                KeyboardItem("check", "confirm"),
                onKeyPress,
                weight = 2f,
                color = if (isConfirmEnabled) green600 else gray400,
                content = `ComposableSingletons$GroupKeyboardComponentKt`.lambda_3
            )
        }
    }
}

@Composable
private fun RowScope.KeyButton(
    item: KeyboardItem,
    onKeyPress: (KeyboardItem) -> Unit,
    enabled: Boolean = true,
    weight: Float = 1f,
    color: Color = yellow100,
    content: @Composable RowScope.() -> Unit
) {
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
