/*
 * Builds two share entries for a ticket screen's dropdown menu, reading the shared Compose state
 * only at click time. The image entry composes LotoTicketShareContent into a bitmap through
 * generateBitmap, then hands the bitmap to shareBitmap. The link entry delegates entirely to the
 * injected shareTicketLink callback.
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

// Share menu entries: the ticket rendered as an image, or a link to it.
class LotoTicketScreenDropdownContent(
    private val context: Context,
    private val appSettings: State<AppSettings?>,
    private val logoBitmap: State<Bitmap?>,
    private val ticket: MutableState<LotoTicket?>,
    private val shareTicketLink: (Context, MutableState<LotoTicket?>) -> Unit,
) {
    @Composable
    operator fun invoke(
        dropdownMenu: ColumnScope,
    ) {
        DropdownMenuItem(
            text = {
                Text("Compartilhar como imagem")
            },
            onClick = {
                val bitmap = generateBitmap(context) {
                    // Settings and ticket must be non-null when this is clicked; the logo alone
                    // may be null.
                    LotoTicketShareContent(
                        bitmap = logoBitmap.value,
                        settings = appSettings.value!!,
                        ticket = ticket.value!!,
                    )
                }
                shareBitmap(context, bitmap)
            },
        )
        // Passes the MutableState itself rather than its value, so the callback reads the current
        // ticket when clicked.
        DropdownMenuItem(
            text = {
                Text("Compartilhar link")
            },
            onClick = {
                shareTicketLink(context, ticket)
            },
        )
    }
}
