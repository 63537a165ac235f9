package bet.fabrica.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TicketsScreenCouponLabel {
    /**
     * The operator invoke lets call sites write TicketsScreenCouponLabel() like a
     * composable.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = "Cupom:",
        )
    }
}
