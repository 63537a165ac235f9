package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each value captures nothing, so one shared instance serves every call site and every
 * recomposition.
 */
object `ComposableSingletons$ActiveAppScreenKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val lambda_2: @Composable () -> Unit = {
        Text(text = "Atenção")
    }

    internal val lambda_3: @Composable () -> Unit = {
        Text(text = "CÓDIGO DE ATIVAÇÃO:")
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(text = "ATIVAR")
    }
}
