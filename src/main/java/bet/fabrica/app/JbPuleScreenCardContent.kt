/*
 * Shows a card body that collects a four-digit number and moves the caller from one dialog to
 * another through shared MutableState values. The field writes only digits into giftNumber. Both
 * buttons clear dialogGiftNumber and set dialogRegisterBet, so the caller's dialogs switch on the
 * next recomposition. Skipping wipes the number, while confirming first checks it and shows a
 * Toast on failure.
 */
package bet.fabrica.app

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The class owns none of this state; every change is a write into state that the caller reads.
 */
class JbPuleScreenCardContent(
    private val giftNumber: MutableState<String>,
    private val dialogGiftNumber: MutableState<Boolean>,
    private val dialogRegisterBet: MutableState<Boolean>,
    private val context: Context,
) {
    @Composable
    fun ColumnScope.Content() {
        // SpaceBetween with fillMaxSize pins the text field to the top and the button row to the
        // bottom of the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp, vertical = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // The filter drops non-digits, so typing "12a3" stores "123". Length is not capped
            // here, so "12345" can be entered and is only rejected by Confirmar.
            OutlinedTextField(
                value = giftNumber.value,
                onValueChange = { input ->
                    // Keep only the digits of the typed text
                    val sanitized = input.filter { it.isDigit() }
                    giftNumber.value = sanitized
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "Digite um número 4 digitos") },
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                singleLine = true,
                maxLines = 1
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // Clearing giftNumber before switching means the next dialog sees an empty number
                // rather than a partial one.
                TextButton(
                    onClick = {
                        giftNumber.value = ""
                        dialogGiftNumber.value = false
                        dialogRegisterBet.value = true
                    },
                    content = {
                        Text("Pular")
                    }
                )

                // Length is checked before content, so "123" fails on length.
                TextButton(
                    onClick = {
                        if (giftNumber.value.length != 4) {
                            Toast.makeText(context, "Digite uma milhar", Toast.LENGTH_SHORT).show()
                            return@TextButton
                        }
                        if (!TextUtils.isDigitsOnly(giftNumber.value)) {
                            // Because onValueChange already filters input, this branch fails only
                            // if giftNumber gets non-digits from another writer.
                            Toast.makeText(context, "Somente números", Toast.LENGTH_SHORT).show()
                            // Returning from the lambda leaves both flags untouched, keeping this
                            // dialog open.
                            return@TextButton
                        }
                        dialogGiftNumber.value = false
                        dialogRegisterBet.value = true
                    },
                    content = {
                        Text("Confirmar")
                    }
                )
            }
        }
    }
}
