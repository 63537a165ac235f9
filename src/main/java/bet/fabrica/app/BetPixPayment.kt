/*
 * Shows a Pix payment dialog for a bet ticket and confirms the payment by asking a status
 * endpoint, both automatically on a timer and when the user taps the paid button. The dialog shows
 * the ticket message, a QR image, an optional copy-and-paste code and an optional deadline, and
 * closing it needs a second confirmation. verifyPaymentStatus is the single check that both paths
 * share. cpfDigits and formatCpf are separate text helpers that reduce input to digits and add
 * separators.
 */
package bet.fabrica.app

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import bet.fabrica.app.ui.theme.gray400
import bet.fabrica.app.ui.theme.green600
import coil3.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Together with the try limit below, this gives a polling window of about 60 × 5,000 ms = 300,000
 * ms (five minutes), plus the time each request takes.
 */
private const val PAYMENT_CHECK_DELAY = 5_000L
private const val PAYMENT_CHECK_TRIES = 60

/**
 * Drops every non-digit and keeps at most 11 digits, so "123.456.789-0912" becomes "12345678909".
 */
fun cpfDigits(value: String): String = value.filter(Char::isDigit).take(11)

/**
 * Adds separators before digit index 3, 6 and 9, so "12345678909" becomes "123.456.789-09" and
 * partial input "1234" becomes "123.4"; an input with no digits gives an empty string.
 */
fun formatCpf(value: String): String = buildString {
    cpfDigits(value).forEachIndexed { index, digit ->
        if (index == 3 || index == 6) append('.')
        if (index == 9) append('-')
        append(digit)
    }
}

/**
 * Runs on the IO dispatcher and returns true only when the HTTP call succeeds and the body's
 * status is true; any exception is logged and reported as false, so callers treat errors the same
 * as "not paid yet".
 */
suspend fun verifyPaymentStatus(operator: String, reference: Int): Boolean = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService.getPaymentStatus(operator, PaymentStatusRequest(reference.toString()))
        response.isSuccessful && response.body()?.status == true
    } catch (e: Exception) {
        Log.d("PaymentStatus", e.message.toString())
        false
    }
}

@Composable
fun DialogBetPixQrcode(
    content: BetTicketResponse,
    operator: String,
    confirmPayment: () -> Unit,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Without a payment id the composable returns before drawing anything, so neither polling nor
    // the dialog starts.
    val paymentId = content.payment_id ?: return
    // checking blocks overlapping manual checks, tries counts failed automatic checks, and
    // confirmClose controls the close-confirmation alert.
    val checking = remember { mutableStateOf(false) }
    val tries = remember { mutableIntStateOf(0) }
    val confirmClose = remember { mutableStateOf(false) }

    // Poll the payment status until it is confirmed or the tries run out
    LaunchedEffect(paymentId) {
        // The status is checked before each wait, and the loop stops as soon as a check succeeds
        // or tries reaches 60, so at most 60 requests are made; the effect is cancelled when this
        // composable leaves composition.
        while (tries.intValue < PAYMENT_CHECK_TRIES && !verifyPaymentStatus(operator, paymentId)) {
            tries.intValue += 1
            delay(PAYMENT_CHECK_DELAY)
        }
        // If the third check succeeds, tries is 2, which is below 60, so the payment is confirmed;
        // if every check fails, tries ends at 60 and nothing is called.
        if (tries.intValue < PAYMENT_CHECK_TRIES) {
            confirmPayment()
        }
    }

    // Drawn as a separate alert above the payment dialog; dismissing it or choosing keep-paying
    // leaves the payment open, and only the confirm button calls onClose.
    if (confirmClose.value) {
        AlertDialog(
            onDismissRequest = { confirmClose.value = false },
            modifier = Modifier.padding(5.dp),
            dismissButton = {
                OutlinedButton(onClick = { confirmClose.value = false }, content = BetPixPaymentLabels.keepPayingButton)
            },
            confirmButton = {
                OutlinedButton(
                    onClick = {
                        confirmClose.value = false
                        onClose()
                    },
                    content = BetPixPaymentLabels.confirmCloseButton
                )
            },
            title = BetPixPaymentLabels.closeConfirmTitle,
            text = BetPixPaymentLabels.closeConfirmText
        )
    }

    // The empty dismiss handler means a back press or an outside tap does not close the dialog;
    // the close icon is the only way out.
    Dialog(onDismissRequest = {}) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    IconButton(onClick = { confirmClose.value = true }, content = BetPixPaymentLabels.closeIcon)
                }
                Text(
                    text = content.message,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.size(10.dp))
                AsyncImage(
                    model = content.qrcode,
                    contentDescription = "QR code do pagamento",
                    modifier = Modifier
                        .padding(5.dp)
                        .fillMaxWidth()
                )
                Spacer(Modifier.size(10.dp))
                // A blank or missing code hides the copy button and its spacer.
                val copyPast = content.copy_past?.takeIf { it.isNotBlank() }
                if (copyPast != null) {
                    OutlinedButton(
                        onClick = {
                            clipboard.setText(AnnotatedString(copyPast))
                            Toast.makeText(context, "Código copiado", Toast.LENGTH_SHORT).show()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(4.dp),
                        content = BetPixPaymentLabels.copyCodeButton
                    )
                    Spacer(Modifier.size(10.dp))
                }
                // The deadline string is shown as received, without parsing.
                val deadline = content.deadline_datetime?.takeIf { it.isNotBlank() }
                if (deadline != null) {
                    Text(
                        text = deadline,
                        color = gray400,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.size(10.dp))
                }
                Button(
                    onClick = {
                        if (!checking.value) {
                            // The if guard and enabled = !checking together keep a second tap from
                            // starting another request while one is still running.
                            scope.launch {
                                checking.value = true
                                // checking is reset in finally, so the button is enabled again
                                // even if the call throws or the coroutine is cancelled.
                                val success = try {
                                    verifyPaymentStatus(operator, paymentId)
                                } finally {
                                    checking.value = false
                                }
                                // A successful manual check confirms right away, without waiting
                                // for the next automatic poll; a failure only shows a toast, and
                                // the automatic loop keeps running.
                                if (success) {
                                    confirmPayment()
                                } else {
                                    Toast.makeText(context, "Pagamento ainda não identificado", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp),
                    enabled = !checking.value,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = green600),
                    content = BetPixPaymentLabels.alreadyPaidButton
                )
            }
        }
    }
}
