package bet.fabrica.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runners.MethodSorters

/**
 * The JB and Loto screens whose requests end in a toast or a navigation: their coroutines resume on
 * the main thread, as in the app. Run in name order, the order in which they pass together.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LotteryRequestsTest : LotteryTest() {
    @get:Rule
    override val compose = mainThreadComposeRule()

    /** A screen left under its loader would keep an earlier test's dialog among the compose roots. */
    @After
    fun close() = scenario.close()

    @Test
    fun pinLookupFillsThePule() {
        start { ValidatePinScreen(it) }
        waitForText("Consultar")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[fields.fetchSemanticsNodes().size - 1].performTextInput("7351")
        click("Consultar")
        waitForText("Números: 1234-5678"); waitForText("Números: 05"); waitForText("R$ 15,00")
        compose.onNode(hasText("Ana Costa") and hasSetTextAction()).assertExists()
        click("FINALIZAR")
        compose.onNode(hasText("4321") and hasSetTextAction()).assertExists()
    }

    @Test
    fun pinScreenStandsWithoutModulesAndLeavesWhenSettingsFail() {
        start(before = { it.setAppSettings(it.appSettings.value!!.copy(modules = emptyList())); it.saveToken("expired") }) { ValidatePinScreen(it) }
        waitForText("Tradicional")
        waitForToast("Não foi possível carregar as configurações")
    }

    @Test
    fun drawsLeaveWhenTheirSettingsFail() {
        start(before = { it.saveToken("expired") })
        tile("Jogo do Bicho")
        waitForToast("Não foi possível carregar as configurações")
        tile("Quininha", click = false) // back on the modalities
    }

    @Test
    fun hunchScreenLeavesWhenTheLotteryFailsToLoad() {
        start(before = { it.setSelectedLoto(LotoSelected("9999", "Extinta")) }) { LotoHunchScreen(it) }
        waitForToast("Não foi possível carregar a loteria")
    }
}
