package bet.fabrica.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Issue 6: championships, prematch grid, event markets, bet builder and featured tickets against the stub. */
@Config(qualifiers = "w411dp-h914dp") // a phone's screen, so the lists' rows are laid out
class SportsTest : AppTest() {

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun gone(text: String) = compose.onAllNodesWithText(text).assertCountEquals(0)

    // Each test closes its activity, so no screen of an earlier test stays in the compose roots.

    /** Grid → Flamengo x Palmeiras markets. */
    private fun openFlamengoMarkets(): ActivityScenario<MainActivity> {
        val scenario = openBrasileirao()
        click("Flamengo")
        waitForText("Flamengo - Palmeiras")
        waitForText("Ambas Marcam")
        return scenario
    }

    @Test
    fun championshipsBySportOpenTheLeagueGrid() { launchLoggedIn().use {
        waitForText("Brasil")
        compose.onNodeWithText("Espanha").assertExists()
        click("Brasil")
        waitForText("P.A") // early payout of the Brasileirão
        compose.onNodeWithContentDescription("Arrow Icon").performClick()
        waitForText("BASQUETE")
        click("BASQUETE")
        waitForText("EUA")
        gone("Brasil")
        click("EUA")
        waitForText("NBA")
        click("NBA")
        waitForText("Lakers")
        compose.onNodeWithText("Celtics").assertExists()
    } }

    @Test
    fun prematchGridSearchesAndAddsAnOddToTheSlip() { openBrasileirao().use {
        compose.onNodeWithText("Corinthians").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("SAO PAULO")
        waitForText("São Paulo")
        gone("Flamengo")
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("Flamengo")
        click("2.10") // Flamengo to win
        waitForText("Palpites: 1  Cotação: 2.10")
    } }

    @Test
    fun eventMarketsSearchExpandAndReplaceTheEventsPick() { openFlamengoMarkets().use {
        compose.onNode(hasSetTextAction()).performTextInput("gols")
        waitForText("Total de Gols")
        gone("Ambas Marcam")
        gone("Vencedor do Encontro")
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("Ambas Marcam")
        compose.onNodeWithContentDescription("colapse").performClick()
        compose.waitForIdle()
        gone("Empate")
        compose.onNodeWithContentDescription("expand").performClick()
        waitForText("Empate")
        click("2,10") // Casa
        waitForText("Palpites: 1  Cotação: 2.10")
        click("3,50") // Fora replaces Casa on the same event
        waitForText("Palpites: 1  Cotação: 3.50")
    } }

    @Test
    fun betBuilderCombinesPicksAndShowsARefusal() { openFlamengoMarkets().use { scenario ->
        compose.onNode(isToggleable()).performClick() // "Criar Aposta"
        waitForText("BUILDER ATIVO")
        click("2,10") // Casa (1001)
        waitForText("Palpites: 1  Cotação: 2.10")
        compose.onAllNodesWithText("1,95")[0].performClick() // Mais de 2.5 (3001), correlated with Casa
        waitForText("Palpites: 1  Cotação: 3.55")
        compose.waitForIdle()
        gone("1,80") // Ambas Marcam conflicts with Total de Gols: the whole market is locked and closed
        compose.onNodeWithText("1,85").performScrollTo().performClick() // Menos de 2.5: same market, locked
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS) // longer than a pick's delay
        compose.onNodeWithText("Palpites: 1  Cotação: 3.55").assertExists()
        // Back on the grid, a second pick of the same market of this event is refused with its reason.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Corinthians")
        click("3.50")
        compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Já existe uma seleção deste mercado", ShadowToast.getTextOfLatestToast())
        waitForText("Palpites: 1  Cotação: 3.55")
        // Builder mode off drops the event's block, and the slip counts again.
        click("Flamengo")
        waitForText("BUILDER ATIVO")
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(5_000) { tick(); compose.onAllNodesWithText("Palpites: 1", substring = true).fetchSemanticsNodes().isEmpty() }
    } }

    @Test
    fun featuredTicketFillsTheSlipAndAGridPickAsksFirst() { launchLoggedIn().use {
        waitForText("Brasil")
        compose.onNodeWithContentDescription("Menu").performClick()
        click("Bilhetes Destaque")
        waitForText("CLÁSSICOS DO FIM DE SEMANA")
        compose.onNodeWithText("ESGOTADA").assertExists()
        click("CLÁSSICOS DO FIM DE SEMANA")
        waitForText("FAÇA SUA APOSTA")
        click("FAÇA SUA APOSTA")
        waitForText("Finalizar Aposta")
        waitForText("CLÁSSICOS DO FIM DE SEMANA")
        waitForText("Cotação: 5.67") // Flamengo and Real Madrid, 2.10 × 2.25 boosted by 1.2
        // A pick on the grid while the featured ticket stands asks before dropping it.
        compose.onNodeWithContentDescription("Menu").performClick()
        click("Ligas futebol")
        waitForText("Brasil")
        click("Brasil")
        waitForText("Brasileirão Série A")
        click("Brasileirão Série A")
        waitForText("Corinthians")
        click("2.40")
        waitForText("Descartar a aposta em destaque?")
        click("Continuar")
        waitForText("Palpites: 1  Cotação: 2.40")
    } }
}
