// Stand-in for the capturable library (dev.shreyaspatil.capturable), written from the app's callers:
// draws the content through the controller's graphics layer, so the layer always holds what is shown.
package dev.shreyaspatil.capturable

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.drawLayer
import dev.shreyaspatil.capturable.controller.CaptureController

fun Modifier.capturable(controller: CaptureController): Modifier = drawWithContent {
    controller.graphicsLayer.record { this@drawWithContent.drawContent() }
    drawLayer(controller.graphicsLayer)
}
