/*
 * Runs the app twice under Robolectric to show its screens: first a plain launch that stops at the
 * activation page, then a launch with fbapp_id stored. The second launch logs in with sample
 * credentials and waits up to 30 seconds for the home page. show prints the texts on screen to
 * standard output and draws the decor view into a PNG under target/.
 */
package bet.fabrica.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part, as the README's start command runs it: the stub backend and MainActivity under
 * Robolectric; prints the texts on screen and writes screenshots under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp : AppTest() {
    @Test
    fun run() {
        // use closes each scenario, so the second launch starts with no activity left over from
        // the first.
        launch().use {
            waitForText("CÓDIGO DE ATIVAÇÃO:")
            show(it, "activation")
        }
        // With fbapp_id stored, the app is expected to skip activation and show the login form.
        launch("fbapp_id" to "terminal-1").use { scenario ->
            waitForText("Cód. Operador")
            compose.onNodeWithText("Cód. Operador").performTextInput("FABRICA")
            compose.onNodeWithText("Usuário").performTextInput("vendedor")
            compose.onNodeWithText("Senha").performTextInput("123456")
            compose.onNodeWithText("Acessar").performClick()
            waitForText("Campeonatos", 30_000)
            show(scenario, "home")
        }
    }

    private fun show(scenario: ActivityScenario<MainActivity>, name: String) {
        compose.waitForIdle()
        println("== $name: ${screenTexts().joinToString(" | ")}")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The view must already be laid out; a width or height of zero makes createBitmap
            // throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The target directory must exist, or opening the file throws.
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: target/$name.png")
        }
    }
}
