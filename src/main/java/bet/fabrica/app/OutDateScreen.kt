/*
 * Blocks the app with an update prompt built from the server's bet app settings. It reads
 * betAppSettings from the shared AuthViewModel and shows the required version in the message. When
 * a download address is present, it also shows a button that hands that address to whatever app
 * handles it.
 */
package bet.fabrica.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500

/**
 * Shown when the installed version differs from the server's app_version: the seller is asked to
 * update, and the button opens the new APK's address (apk_url).
 */
@Composable
fun OutDateScreen(navController: NavController? = null) {
    val context = LocalContext.current
    // Collected as State, so the version text and the button appear or change as soon as the
    // settings flow emits.
    val settings = LocalAuth.current.betAppSettings.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(30.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Aplicativo desatualizado", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(modifier = Modifier.size(10.dp))
        // With no settings or no app_version, the sentence is shown with an empty gap where the
        // version would be.
        Text(
            "Instale a versão ${settings.value?.app_version ?: ""} para continuar.",
            color = Color.DarkGray,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.size(20.dp))
        // Without an apk_url no button is drawn, leaving only the message. FLAG_ACTIVITY_NEW_TASK
        // lets the launch work from a context that is not an Activity.
        settings.value?.apk_url?.let { url ->
            Button(
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = green500)
            ) {
                Text("ATUALIZAR")
            }
        }
    }
}
