/*
 * Keeps no state of its own: it reads two flows from the auth object and recomposes whenever
 * either emits. Navigation goes through the passed controller.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import bet.fabrica.app.LocalAuth
import bet.fabrica.app.ui.theme.slate900

/**
 * Header of the sports screens: how many picks the bet slip holds and its odd; the button opens
 * the slip ("bet-pule").
 */
@Composable
fun BetHeaderComponent(controller: androidx.navigation.NavController?) {
    // The auth object provided above this composable through LocalAuth; both values shown come
    // from it.
    val auth = LocalAuth.current
    // collectAsState turns each flow into Compose state, so a new pick count or odd redraws the
    // header.
    val hunchesSize by auth.betHunchesSize.collectAsState()
    val totalCotation by auth.totalCotation.collectAsState()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both values are put in through string templates with no formatting here, separated by
        // two spaces.
        Text(
            text = "Palpites: $hunchesSize  Cotação: $totalCotation",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
        // With a null controller the safe call makes the button do nothing; otherwise it opens the
        // "bet-pule" route registered in appRoutes.
        Button(
            onClick = { controller?.navigate("bet-pule") },
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = slate900)
        ) {
            // Takes slate900 as its color from the button's content color.
            Text("FINALIZAR APOSTA")
        }
    }
}
