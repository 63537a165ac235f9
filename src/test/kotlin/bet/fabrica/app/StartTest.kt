/*
 * Checks the first screen the app chooses: the activation form when nothing is stored, and the
 * login form once an fbapp_id is given to launch.
 */
package bet.fabrica.app

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun freshInstallStopsOnActivation() {
        launch()
        waitForText("CÓDIGO DE ATIVAÇÃO:")
        compose.waitForIdle()
        compose.onNodeWithText("ATIVAR").assertExists()
    }

    @Test
    fun storedActivationWithoutTokenShowsLogin() {
        launch("fbapp_id" to "terminal-1")
        waitForText("Cód. Operador")
        compose.onNodeWithText("Acessar").assertExists()
    }
}
