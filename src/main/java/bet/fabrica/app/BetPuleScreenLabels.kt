/*
 * Groups fixed Compose UI fragments as shared values: Portuguese text labels, a CPF placeholder,
 * an error title and a close icon. Values typed RowScope.() -> Unit fit row-scoped content slots
 * such as a Button's content, while the plain () -> Unit ones fit slots such as a text field
 * placeholder or a dialog title. The lambda_ fields instead hold empty singleton objects and carry
 * no content of their own.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import bet.fabrica.app.ui.theme.green600

object BetPuleScreenLabels {

    /**
     * Typed as the object itself rather than as a composable function, so it cannot be placed in a
     * content slot; the same holds for every lambda_ field here.
     */
    internal val lambda_1 = ComposableSingletonsBetPuleScreenKt1;

    internal val lambda_2 = ComposableSingletonsBetPuleScreenKt12;

    internal val lambda_3 = ComposableSingletonsBetPuleScreenKt17;

    internal val lambda_4 = ComposableSingletonsBetPuleScreenKt18;

    internal val lambda_5 = ComposableSingletonsBetPuleScreenKt19;

    internal val lambda_6 = ComposableSingletonsBetPuleScreenKt20;

    internal val lambda_7 = ComposableSingletonsBetPuleScreenKt21;

    /**
     * Colored with the theme's green600 instead of a fixed Color constant like the labels around
     * it.
     */
    internal val viaPixButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "VIA PIX",
            color = green600
        )
    }

    internal val placeBetButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "FAZER APOSTA",
            color = Color.Black
        )
    }

    internal val lambda_10 = ComposableSingletonsBetPuleScreenKt2;

    /**
     * Shows the CPF layout of eleven digits split by dots and a dash, as a hint for the expected
     * input.
     */
    internal val cpfPlaceholder: @Composable () -> Unit = {
        Text(
            text = "000.000.000-00"
        )
    }

    /**
     * Bold white text, which stays legible only on a dark enclosing container.
     */
    internal val generatePixButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "GERAR PIX",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    internal val okButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "OK"
        )
    }

    internal val finishErrorTitle: @Composable () -> Unit = {
        Text(
            text = "Erro ao finalizar aposta"
        )
    }

    internal val clientNameLabel: @Composable () -> Unit = {
        Text(
            text = "Nome do cliente:"
        )
    }

    /**
     * The only label here with an explicit size, 20 sp, which overrides the default text style.
     */
    internal val registerClientButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cadastrar Cliente",
            color = Color.Black,
            fontSize = 20.sp
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it
     * and the surrounding control must convey its meaning.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = null
        )
    }

    internal val lambda_18 = ComposableSingletonsBetPuleScreenKt10;

    internal val lambda_19 = ComposableSingletonsBetPuleScreenKt11;

    internal val lambda_20 = ComposableSingletonsBetPuleScreenKt13;

    internal val lambda_21 = ComposableSingletonsBetPuleScreenKt14;

    internal val lambda_22 = ComposableSingletonsBetPuleScreenKt15;

    internal val lambda_23 = ComposableSingletonsBetPuleScreenKt16;
}

// The bodies of the lambdas above that point at these objects were not kept; the empty objects
// stand in for them.
internal object ComposableSingletonsBetPuleScreenKt1
internal object ComposableSingletonsBetPuleScreenKt2
internal object ComposableSingletonsBetPuleScreenKt10
internal object ComposableSingletonsBetPuleScreenKt11
internal object ComposableSingletonsBetPuleScreenKt12
internal object ComposableSingletonsBetPuleScreenKt13
internal object ComposableSingletonsBetPuleScreenKt14
internal object ComposableSingletonsBetPuleScreenKt15
internal object ComposableSingletonsBetPuleScreenKt16
internal object ComposableSingletonsBetPuleScreenKt17
internal object ComposableSingletonsBetPuleScreenKt18
internal object ComposableSingletonsBetPuleScreenKt19
internal object ComposableSingletonsBetPuleScreenKt20
internal object ComposableSingletonsBetPuleScreenKt21
