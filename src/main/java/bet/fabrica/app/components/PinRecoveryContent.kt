/*
 * A Compose section for recovering a coupon PIN. It shows a title, a single-line field for the PIN
 * that takes typed or pasted text, and a "Consultar" button that starts the lookup. The caller
 * owns all the state holders, and this code only reads and writes them. The button launches
 * handleSearchPin in the given scope and hands it the PIN, token, view model and the error, dialog
 * and loader holders. While the loader flag is true, the button is disabled and dimmed.
 */
package bet.fabrica.app.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.AuthViewModel
import bet.fabrica.app.R
import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.gray400
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * An extension on ColumnScope, so it can only be called inside a Column. Theme, clipboardManager
 * and scope are used here directly. Context, userToken, viewModel, errorMessage, showErrorDialog,
 * dialogValidatePin and navController are only passed on to handleSearchPin.
 */
@Composable
fun ColumnScope.PinRecoveryContent(
    pinCoupon: MutableState<String>,
    loaderSearchPin: MutableState<Boolean>,
    theme: State<ThemeColors>,
    clipboardManager: ClipboardManager,
    context: Context,
    userToken: State<String>,
    viewModel: AuthViewModel,
    errorMessage: MutableState<String>,
    showErrorDialog: MutableState<Boolean>,
    dialogValidatePin: MutableState<Boolean>,
    navController: NavController?,
    scope: CoroutineScope
) {
    // fillMaxSize with SpaceBetween spreads the title, field and button over the full height, and
    // the spacers keep a minimum gap between them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Recuperar PIN",
            color = gray400,
            style = MaterialTheme.typography.titleSmall
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The field shows pinCoupon.value and writes back only filtered text, so rejected
        // characters never appear. For example, typing "AB 12#" stores "AB12" because the space
        // and "#" are dropped. isLetterOrDigit also accepts non-ASCII letters such as accented
        // ones. ImeAction.Done only changes the keyboard key; no keyboard action is set, so only
        // the button starts a search.
        OutlinedTextField(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            value = pinCoupon.value,
            onValueChange = {
                // Keep only letters, digits and the characters . , - _
                pinCoupon.value = it.filter { char -> char.isLetterOrDigit() || char in ".,-_" }
            },
            textStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Normal),
            label = { Text(text = "PIN de cupom") },
            trailingIcon = {
                IconButton(
                    onClick = {
                        val clipText = clipboardManager.getText()
                        if (clipText != null) {
                            // Pasted text goes through the same filter as typed input.
                            pinCoupon.value = clipText.text.filter { char -> char.isLetterOrDigit() || char in ".,-_" }
                        }
                    }
                ) {
                    // The surrounding button replaces the whole field with the filtered clipboard
                    // text rather than inserting at the cursor. When getText returns null, the
                    // field stays unchanged.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_paste),
                        contentDescription = "Paste Icon"
                    )
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            singleLine = true,
        )
        // size sets both width and height to 10.dp, and in this Column only the height matters.
        Spacer(modifier = Modifier.size(10.dp))
        // fillMaxWidth followed by wrapContentWidth sizes the button to its content and centres it
        // in the full row width. The button is enabled only while loaderSearchPin is false, which
        // blocks new taps. This code only reads the flag, so whatever sets it decides when the
        // button comes back.
        TextButton(
            onClick = {
                scope.launch(Dispatchers.Main) {
                    // The screen's scope, so leaving the screen cancels the search; it runs on the
                    // main dispatcher, so state writes inside handleSearchPin happen on the UI thread.
                    handleSearchPin(
                        loaderSearchPin,
                        pinCoupon,
                        context,
                        userToken,
                        viewModel,
                        errorMessage,
                        showErrorDialog,
                        dialogValidatePin,
                        navController
                    )
                }
            },
            enabled = !loaderSearchPin.value,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth()
                .then(
                    if (loaderSearchPin.value) {
                        // Dims the whole button to 65% opacity on top of the disabled colours
                        // while loading.
                        Modifier.alpha(0.65f)
                    } else {
                        // An empty Modifier adds nothing, so then() leaves the chain unchanged
                        // when not loading.
                        Modifier
                    }
                ),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.textButtonColors(
                containerColor = theme.value.secondary,
                contentColor = theme.value.secondaryText
            ),
            content = { Text(text = "Consultar") }
        )
    }
}
