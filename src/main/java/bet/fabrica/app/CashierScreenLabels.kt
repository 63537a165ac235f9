package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same texts and shape as whatsappButton and printButton of CashierReportScreenLabels, kept as
 * separate values.
 */
internal object CashierScreenLabels {
  internal val whatsappButton: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "WHATSAPP")
      }


  internal val printButton: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "IMPRIMIR")
      }

}
