/*
 * Supplies the texts and icons for a cashier report screen as composable lambdas held in one
 * object: labels and icons for a client picker and a from/to date range, then Row-scoped texts for
 * the search, WhatsApp and print buttons. Each field is created once with the object and the same
 * instance is returned on every read.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CashierReportScreenLabels {
  /**
   * Has no receiver, so it fits any plain composable slot, as do the icons and date labels below.
   */
  internal val clientLabel: @Composable () -> Unit =
      @Composable
      {
          Text(text = "Cliente:")
      }


  internal val clientDropdownIcon: @Composable () -> Unit =
      @Composable
      {
          Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = "Select date")
      }


  /**
   * Paired with toLabel, the two texts mark the start and end of the date range.
   */
  internal val fromLabel: @Composable () -> Unit =
      @Composable
      {
          Text(text = "DE:")
      }


  internal val fromDateIcon: @Composable () -> Unit =
      @Composable
      {
          // Same icon and description as toDateIcon; swapping one for the other changes nothing
          // drawn.
          Icon(imageVector = Icons.Default.DateRange, contentDescription = "Select date")
      }


  internal val toLabel: @Composable () -> Unit =
      @Composable
      {
          Text(text = "ATÉ:")
      }


  internal val toDateIcon: @Composable () -> Unit =
      @Composable
      {
          Icon(imageVector = Icons.Default.DateRange, contentDescription = "Select date")
      }


  /**
   * Needs a RowScope receiver, so it and the two buttons below fit only Row-scoped slots.
   */
  internal val searchButton: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "BUSCAR")
      }


  /**
   * Same text as CashierScreenLabels.whatsappButton, but a separate instance.
   */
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
