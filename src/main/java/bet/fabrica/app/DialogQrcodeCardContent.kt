/*
 * Renders a payment card showing the response message, a QR code image, an optional deadline and a
 * verification button. Pressing the button launches a coroutine on the IO dispatcher that passes
 * the operator, the response and the confirmPayment callback to manualCheckPaymentStatus. The
 * check therefore runs off the main thread, and the card itself never reads its outcome.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bet.fabrica.app.ui.theme.green600
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogQrcodeCardContent (
    private val content: JbBetResponse,
    private val operator:String,
    private val confirmPayment:()-> Unit
) {
    /**
     * Because this is a composable operator invoke, an instance can be called as instance() from
     * other composable code.
     */
    @Composable
    operator fun invoke() {
        Card(modifier = Modifier.fillMaxWidth().padding(16.dp),shape = RoundedCornerShape(16.dp)) {
            Column (modifier = Modifier.fillMaxWidth().padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally,){
                Text(text = content.message, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.size(10.dp))
                // The image is loaded asynchronously from content.qrcode, so the card lays out
                // before the image arrives.
                AsyncImage(model = content.qrcode, contentDescription = "Qrcode", modifier = Modifier.padding(5.dp).fillMaxWidth())
                Spacer(Modifier.size(10.dp))
                // The deadline text appears only when deadline_datetime is non-null, but the
                // spacer below it is always kept.
                content.deadline_datetime?.let{Text(it)}
                Spacer(Modifier.size(10.dp))
                Button(onClick = {
                    CoroutineScope(Dispatchers.IO).launch {
                        manualCheckPaymentStatus(operator,content,confirmPayment)
                    }
                                 },
                    modifier = Modifier.fillMaxWidth().padding(10.dp),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = green600
                    )
                ){Text("Verificação automática...")}
            }
        }

    }
}
