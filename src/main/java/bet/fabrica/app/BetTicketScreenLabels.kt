/*
 * Holds composable slot lambdas for a bet ticket screen: a Row-scoped cancel text and two menu
 * items that only invoke other label values.
 */
package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object BetTicketScreenLabels {
  /**
   * Needs a RowScope receiver, unlike the two menu items below.
   */
  internal val cancelButton: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "CANCELAR")
      }


  /**
   * The share menu's labels, called from the Java BetTicketScreenDropdownContent.
   */
  val whatsappMenuItem: @Composable () -> Unit =
      @Composable
      {
          BetTicketScreenWhatsappLabel.invoke()
      }


  val ticketLinkMenuItem: @Composable () -> Unit =
      @Composable
      {
          BetTicketScreenTicketLinkLabel.invoke()
      }

}
