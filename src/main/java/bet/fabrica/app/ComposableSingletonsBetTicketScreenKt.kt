package bet.fabrica.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Capture-free content kept as one shared instance each, so recompositions reuse it.
 */
internal object ComposableSingletonsBetTicketScreenKt {
  internal val lambda_1: @Composable RowScope.() -> Unit =
      @Composable
      {
          Text(text = "CANCELAR")
      }


  /**
   * The share menu's labels, called from the Java BetTicketScreenDropdownContent.
   */
  val lambda_2: @Composable () -> Unit =
      @Composable
      {
          ComposableSingletonsBetTicketScreenKt2.invoke()
      }


  val lambda_3: @Composable () -> Unit =
      @Composable
      {
          ComposableSingletonsBetTicketScreenKt3.invoke()
      }

}
