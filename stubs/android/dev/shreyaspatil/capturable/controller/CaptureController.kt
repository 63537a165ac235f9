// Stand-in for the capturable library (dev.shreyaspatil.capturable), written from the app's callers:
// the controller a capturable composable draws into. It holds the Compose graphics layer that
// Modifier.capturable records the content into; the app reads nothing from it.
package dev.shreyaspatil.capturable.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer

class CaptureController internal constructor(internal val graphicsLayer: GraphicsLayer)

@Composable
fun rememberCaptureController(): CaptureController {
    val graphicsLayer = rememberGraphicsLayer()
    return remember(graphicsLayer) { CaptureController(graphicsLayer) }
}
