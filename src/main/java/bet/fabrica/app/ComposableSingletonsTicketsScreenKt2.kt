package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTicketsScreenKt2 {
    /**
     * The operator invoke lets call sites write ComposableSingletonsTicketsScreenKt2() like a
     * composable.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = "Cupom:",
        )
    }
}
