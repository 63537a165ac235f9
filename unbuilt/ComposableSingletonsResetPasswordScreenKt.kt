/*
 * Holds the reset-password screen's fixed composable lambdas, each created once and reused.
 * Row-scoped entries draw button captions; plain entries draw a field label or a whole
 * ResetPasswordScreen.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import bet.fabrica.app.ui.theme.green500

internal object `ComposableSingletons$ResetPasswordScreenKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = "ENVIAR",
        )
    }
    /**
     * Both callbacks are empty lambdas, so back and success actions in this instance do nothing.
     */
    internal val lambda_2: @Composable () -> Unit = {
        ResetPasswordScreen(
            onBack = {},
            onSuccess = {},
        )
    }
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(
            text = "VOLTAR AO LOGIN",
        )
    }
    internal val lambda_4: @Composable () -> Unit = {
        ResetPasswordScreen(
            onBack = {},
            onSuccess = {},
        )
    }
    internal val lambda_5: @Composable () -> Unit = {
        ResetPasswordScreen(
            onBack = {},
            onSuccess = {},
        )
    }
    internal val lambda_6: @Composable () -> Unit = {
        ResetPasswordScreen(
            onBack = {},
            onSuccess = {},
        )
    }
    internal val lambda_7: @Composable () -> Unit = {
        ResetPasswordScreen(
            onBack = {},
            onSuccess = {},
        )
    }
    /**
     * Has no receiver, so unlike the button captions it fits any composable slot.
     */
    internal val lambda_8: @Composable () -> Unit = {
        Text(
            text = "CONFIRMAR NOVA SENHA:",
        )
    }
    /**
     * FontWeight 600 is semibold, between Medium 500 and Bold 700; green500 comes from the theme.
     */
    internal val lambda_9: @Composable RowScope.() -> Unit = {
        Text(
            text = "ATUALIZAR",
            color = green500,
            fontSize = 16.sp,
            fontWeight = FontWeight(value = 600),
        )
    }
}
