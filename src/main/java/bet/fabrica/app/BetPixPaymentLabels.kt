/*
 * Holds fixed Compose content lambdas for the PIX payment screens. The RowScope ones fit content
 * slots with a row receiver, such as a Button's, and the plain ones fit slots with no receiver,
 * such as a title or an icon. Each one is a val in an object, so it is built once and shared by
 * every caller, with no parameters or state.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object BetPixPaymentLabels {
    /**
     * Draws nothing; it serves where a RowScope slot must be filled but should stay blank.
     */
    internal val emptyRowContent: @Composable RowScope.() -> Unit = {
    }

    /**
     * The black color is fixed here, so it ignores any content color the enclosing button
     * provides.
     */
    internal val keepPayingButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Continuar pagando",
            color = Color.Black,
        )
    }

    internal val closeConfirmTitle: @Composable () -> Unit = {
        Text(
            text = "Fechar o PIX?",
        )
    }

    /**
     * Only the font size is set, at 17 sp; color and the rest of the style come from the
     * surrounding theme.
     */
    internal val closeConfirmText: @Composable () -> Unit = {
        Text(
            text = "O pagamento continua em aberto e o apostador ainda pode pagar. Fechando aqui, o app deixa de acompanhar e o bilhete fica como pendente.",
            fontSize = 17.sp,
        )
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Fechar",
            modifier = Modifier.size(20.dp),
        )
    }

    /**
     * Runs in a RowScope, so the icon, an 8 dp gap and the label line up horizontally in that
     * order.
     */
    internal val copyCodeButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ContentCopy,
            contentDescription = "Copiar",
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = "COPIAR C\u00d3DIGO",
            color = Color.Black,
        )
    }

    /**
     * Bold white text, unlike the plain black labels above.
     */
    internal val alreadyPaidButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "J\u00c1 PAGUEI",
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Red is hard-coded, so it overrides the color a dialog button would give it.
     */
    internal val confirmCloseButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Fechar",
            color = Color.Red
        )
    }
}
