/*
 * Exercises the Meus bilhetes screen: searching tickets by status, day, client and coupon,
 * cancelling a ticket, retrying a failed search, and the list of days offered by the day filter.
 * Two top-level helpers put data on the server outside the UI: apiToken logs in as the seed
 * seller, and placeOpenBet registers a bet with that token and returns it as the tickets search
 * lists it. The tests use a main-thread compose rule, tap instead of performClick, and run
 * Robolectric's main looper forward while waiting. Each test's activity is kept in scenario and
 * closed after the test.
 */
package bet.fabrica.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.ui.theme.ColorWinner
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** A session of the seed's seller, as another terminal of the same seller holds it. */
fun apiToken(): String = runBlocking { AppTest.server; RetrofitClient.apiService.login(AppTest.OPERATOR, LoginRequest("vendedor", "123456")).body()!!.token }

/** An open sports bet of today (R$ 10 on Flamengo to beat Palmeiras) placed from another terminal. */
fun placeOpenBet(client: String, mode: String = "multiple"): BetTicketItem = runBlocking {
    // The search filters by today's date and the client name, so a client name used by only one
    // test picks out exactly that ticket; single throws if the search finds none or more than one.
    val token = apiToken()
    val api = RetrofitClient.apiService
    // A single pick of R$ 10 on Casa at 2.10, so the award is 10 × 2.10 = 21.
    val hunch = HunchModel("h1", "5001", "101", "Brasileirão Série A", "Futebol", "Flamengo", "Palmeiras", warning = false, odd_id = "500101",
        price = "2.10", market = "Vencedor do Encontro", option = "Casa", bet_amount = "10", award_amount = "21")
    api.registerBetTicket(token, AppTest.OPERATOR, "1.0.0", BetRequest(null, "10", client, mode, false, listOf(hunch)))
    api.getTickets(token, AppTest.OPERATOR, TicketSearchRequest("all", LocalDate.now().toString(), client, "")).body()!!.single()
}

/**
 * Native graphics are needed so that drawing the decor view into a Bitmap gives real pixels for
 * the colour check on a ticket's header.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TicketsTest : AppTest() {
    @get:Rule
    override val compose = mainThreadComposeRule()

    private fun openMenu(item: String) {
        compose.onNodeWithContentDescription("Menu").tap()
        waitForText(item)
        compose.onNodeWithText(item).tap()
    }

    /**
     * Holds the activity opened by openTickets so that closeActivity can close it; it stays null
     * when a test never opened it, which the safe call allows.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Nothing of a test's screens stays busy into the next one. */
    @After
    fun closeActivity() {
        scenario?.close()
    }

    private fun openTickets(): ActivityScenario<MainActivity> = launchLoggedIn().also {
        scenario = it
        waitForText("Campeonatos")
        openMenu("Meus bilhetes")
        // Accepting any count just waits for the first search to answer, whether with cards, with
        // none, or with an error.
        waitForCards { it >= 0 }
    }

    /** Waits until a search has answered with a number of cards that [count] accepts. */
    private fun waitForCards(count: (Int) -> Boolean) = compose.waitUntil(10_000) {
        // The main looper is moved forward 50 ms on each check, so the app's pending work and
        // delays can run under Robolectric.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        // A search has answered once the empty text, the error text or a card's Situação label is
        // shown; cards are then counted by their Situação labels.
        val answered = listOf("Nenhum bilhete", "Não foi possível", "Situação:").any { compose.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty() }
        answered && count(compose.onAllNodesWithText("Situação:", substring = true).fetchSemanticsNodes().size)
    }

    private fun searchClient(name: String) {
        compose.onNodeWithText("Cliente:").performTextInput(name)
        compose.onNodeWithText("BUSCAR").tap()
    }

    /** Picks an option of the status (0) or day (1) select; picking searches at once. */
    private fun pick(select: Int, option: String) {
        compose.onAllNodesWithContentDescription("ICON")[select].tap()
        // Options are matched by substring because their labels hold more than the word itself,
        // such as the date before Hoje or Ontem.
        compose.onNodeWithText(option, substring = true).tap()
    }

    @Test
    fun myTicketsFilterBySearchAndKeepTheSearch() {
        val scenario = openTickets()
        // Yesterday's search must include the seed's winning ticket BT4Q9Z.
        pick(1, "Ontem")
        waitForText("Situação: Ganhou")
        // The card's header takes the colour of its status.
        val coupon = compose.onNodeWithText("BT4Q9Z").fetchSemanticsNode().boundsInWindow
        scenario.onActivity {
            val screen = Bitmap.createBitmap(it.window.decorView.width, it.window.decorView.height, Bitmap.Config.ARGB_8888)
            it.window.decorView.draw(Canvas(screen))
            // The pixel 4 px to the left of the coupon text, at its vertical centre, lies on the
            // card header, which must be ColorWinner for a Ganhou ticket.
            assertEquals(ColorWinner.toArgb(), screen.getPixel(coupon.left.toInt() - 4, coupon.center.y.toInt()))
        }
        pick(0, "Perdeu")
        waitForText("Nenhum bilhete encontrado.")
        pick(0, "Todos")
        waitForText("BT4Q9Z")
        searchClient("Maria Souza")
        waitForText("Nenhum bilhete encontrado.")
        // The client field is found by the name already typed into it and replaced, and the search
        // is then run again.
        compose.onNodeWithText("Maria Souza").performTextReplacement("João Silva")
        compose.onNodeWithText("BUSCAR").tap()
        waitForText("BT4Q9Z")
        // Away and back: the search is restored from the view model, filters and results.
        openMenu("Caixa")
        waitForText("VER POR DATA")
        openMenu("Meus bilhetes")
        waitForText("BT4Q9Z")
        // The restored client name and day filter must show as well as the results.
        compose.onNodeWithText("João Silva").assertExists()
        compose.onNodeWithText("Ontem", substring = true).assertExists()
    }

    @Test
    fun openTicketFoundByCoupon() {
        openTickets()
        compose.onNodeWithText("Cupom:").performTextInput("BT4Q9Z")
        compose.onNodeWithText("BUSCAR").tap()
        waitForText("Situação: Ganhou")
        compose.onNodeWithText("VER/IMPRIMIR").tap()
        waitForText("Flamengo x Palmeiras")
    }

    @Test
    fun cancelOpenTicket() {
        val ticket = placeOpenBet("Cliente Cancela")
        openTickets()
        searchClient(ticket.cliente)
        waitForCards { it == 1 }
        compose.onNodeWithText("CANCELAR").tap()
        // The client name belongs to this test alone, so exactly one card is listed, and the
        // dialog names that ticket's coupon.
        waitForText("Cancelar o bilhete de código: ${ticket.cupom} ?")
        compose.onNodeWithText("Confirmo").tap()
        waitForToast("Bilhete ${ticket.cupom} cancelado com sucesso")
        waitForText("Situação: Cancelado")
        // After cancelling, the card's status changes in place and its button is disabled.
        compose.onNodeWithText("CANCELAR").assertIsNotEnabled()
    }

    @Test
    fun cancelRefusedOnceTheTicketIsNoLongerOpen() {
        val ticket = placeOpenBet("Cliente Recusa")
        openTickets()
        searchClient(ticket.cliente)
        waitForCards { it == 1 }
        // The ticket is cancelled through the API, outside the screen, so the card still offers
        // CANCELAR; the server then answers APP409 and the card updates to Cancelado.
        runBlocking { RetrofitClient.apiService.cancelTicket(apiToken(), OPERATOR, CancelTicketRequest("bet", ticket.id)) }
        compose.onNodeWithText("CANCELAR").tap()
        waitForText("Confirmo")
        compose.onNodeWithText("Confirmo").tap()
        waitForToast("Erro ao cancelar bilhete, erro: APP409")
        waitForText("Situação: Cancelado")
    }

    @Test
    fun failedSearchOffersRetry() {
        val scenario = openTickets()
        lateinit var model: AuthViewModel
        scenario.onActivity { model = ViewModelProvider(it)[AuthViewModel::class.java] }
        // The real token is kept, and a bogus one is saved so that the next search fails;
        // user_token holds the value with its Bearer prefix, which is removed before the real
        // token is saved back.
        val token = model.user_token.value
        model.saveToken("sessao-expirada")
        pick(1, "Ontem")
        waitForText("Não foi possível carregar os bilhetes.")
        model.saveToken(token.removePrefix("Bearer "))
        compose.onNodeWithText("TENTAR NOVAMENTE").tap()
        waitForText("BT4Q9Z")
    }

    @Test
    fun dayFilterOffersFifteenDaysInPortuguese() {
        // Expects 15 entries starting from today: entry 0 has today's ISO date and the label Hoje,
        // entry 1 the label Ontem, and each later label has a weekday name after its first space.
        val days = generateDateList()
        assertEquals(15, days.size)
        assertEquals(LocalDate.now().toString(), days[0].id)
        assertTrue(days[0].label.endsWith(" Hoje") && days[1].label.endsWith(" Ontem"))
        val weekdays = listOf("segunda", "terça", "quarta", "quinta", "sexta", "sábado", "domingo")
        assertTrue(days.drop(2).all { it.label.substringAfter(" ") in weekdays })
    }
}
