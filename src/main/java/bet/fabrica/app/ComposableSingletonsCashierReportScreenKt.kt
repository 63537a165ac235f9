package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed pieces with no captured state, each held once so every recomposition reuses the same
 * instance.
 */
internal object ComposableSingletonsCashierReportScreenKt {
  internal val lambda_1: @Composable () -> Unit =
      @Composable
      {
          Text(text = "Cliente:")
      }


  internal val lambda_2: @Composable () -> Unit =
      @Composable
      {
          // Shares the "Select date" description with the date icons below.
          Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = "Select date")
      }


  internal val lambda_3: @Composable () -> Unit =
      @Composable
      {
          Text(text = "DE:")
      }


  internal val lambda_4: @Composable () -> Unit =
      @Composable
      {
          // Same icon and description as lambda_6; swapping one for the other changes nothing
          // drawn.
          Icon(imageVector = Icons.Default.DateRange, contentDescription = "Select date")
      }


  internal val lambda_5: @Composable () -> Unit =
      @Composable
      {
          Text(text = "ATÉ:")
      }


  internal val lambda_6: @Composable () -> Unit =
      @Composable
      {
          Icon(imageVector = Icons.Default.DateRange, contentDescription = "Select date")
      }


  /**
   * Needs a RowScope receiver, so lambdas 7 to 9 fit only Row-scoped slots.
   */
  internal val lambda_7: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "BUSCAR")
      }


  internal val lambda_8: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "WHATSAPP")
      }


  internal val lambda_9: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "IMPRIMIR")
      }

}
