package bet.fabrica.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.espresso.IdlingPolicies
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class LotteryDebugTest : AppTest() {
    private fun click(text: String) { waitForText(text); compose.onNode(hasText(text) and hasClickAction()).performClick() }

    @Test
    fun gift() {
        IdlingPolicies.setMasterPolicyTimeout(8, TimeUnit.SECONDS)
        val scenario = launchLoggedIn()
        waitForText("Campeonatos")
        showScreen(scenario) { SelectModalityScreen(it) }
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); compose.onAllNodesWithContentDescription("Jogo do Bicho").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Jogo do Bicho").performClick()
        click("PT Noite"); click("Próximo"); click("Milhar")
        "1234".forEach { click(it.toString()) }
        compose.onNodeWithContentDescription("Check").performClick()
        click("1º Prêmio"); click("Continuar")
        "1000".forEach { click(it.toString()) }
        compose.onNodeWithContentDescription("Check").performClick()
        click("FINALIZAR")
        try { waitForText("Pular") } catch (e: Throwable) {
            compose.mainClock.autoAdvance = false
            println("DBG FAIL $e\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 40))
            throw e
        }
        println("DBG gift ok")
    }
}
