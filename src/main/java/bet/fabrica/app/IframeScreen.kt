/*
 * Shows a full-size column with a bold red status label at the top and an embedded WebView below
 * it that loads one fixed web page. Compose hosts the classic Android WebView through AndroidView.
 * The page is loaded once, inside the factory, and the view fills whatever height the label
 * leaves.
 */
package bet.fabrica.app

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController

@Composable
fun IframeScreen(controller: NavController? = null) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "IframeScreen carregada!",
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            color = Color.Red,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The factory runs only when the view is first created, so recomposition does not reload
        // the page; weight(1f) gives the WebView all height left under the label.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // Without a WebViewClient, following a link would hand the URL to an external
                    // browser instead of keeping it in this view.
                    webViewClient = WebViewClient()
                    // JavaScript is off by default in WebView, so the page's scripts run only
                    // because of this line.
                    settings.javaScriptEnabled = true
                    loadUrl("https://app.gaming.example/API_TOKEN_PLACEHOLDER/examplebet/sports/1/100001?&name=jane%20doe")
                }
            },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        )
    }
}
