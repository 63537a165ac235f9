package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same texts and shape as lambda_8 and lambda_9 of the report object, kept as separate values.
 */
internal object ComposableSingletonsCashierScreenKt {
  internal val lambda_1: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "WHATSAPP")
      }


  internal val lambda_2: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "IMPRIMIR")
      }

}
