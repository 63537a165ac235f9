package bet.fabrica.app.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSideMenuNavigation3 {

  @Composable
  operator fun invoke() {
    // Plain label with no modifier; size and padding come from the parent.
    Text("CAIXA")
  }

}
