/*
 * Adds two share entries to a dropdown column. The image entry renders JbTicketShareContent into a
 * bitmap through generateBitmap and passes the result to shareBitmap. The link entry passes the
 * ticket state object itself to shareTicketLink. All state values are read when an entry is
 * clicked, not during composition.
 */
package bet.fabrica.app

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Dropdown entries for sharing a ticket, either as a rendered image or as a link.
@Composable
fun ColumnScope.JbTicketMenuContent(
    context: Context,
    appSettings: State<AppSettings?>,
    logoBitmap: State<Bitmap?>,
    ticket: MutableState<JbTicket?>
) {
    DropdownMenuItem(
        text = { Text(text = "Compartilhar imagem") },
        onClick = {
            shareBitmap(context, generateBitmap(context) {
                // Settings and ticket must be non-null at click time, because !! throws on null; a
                // null logo is passed through as is.
                JbTicketShareContent(
                    bitmap = logoBitmap.value,
                    settings = appSettings.value!!,
                    ticket = ticket.value!!
                )
            })
        }
    )
    DropdownMenuItem(
        text = { Text(text = "Compartilhar link") },
        onClick = {
            shareTicketLink(context, ticket)
        }
    )
}
