/*
 * Drives the bet slip end to end against the stub seller backend under the main-thread compose
 * rule. The slip is reached in two ways: through a saved PIN loaded by the top bar's dialog, or
 * through a pick on the Brasileirão grid and its finish button. Private helpers wrap the repeated
 * steps: click taps an exact text, gone polls until a text vanishes, closeOf finds a row's X, and
 * register walks the cash registration. Every test shares the one stub server, so seeded PINs and
 * clients persist across tests.
 */
package bet.fabrica.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 8: bet slip, cash and PIX registration, sports ticket, against the stub (seed PINs 482913 and 551200). */
class BetSlipTest : AppTest() {
    /**
     * Overrides AppTest's plain rule, because these tests wait on toasts and on delayed slip
     * removals that rely on the main-thread effect context.
     */
    @get:Rule
    override val compose = mainThreadComposeRule()
    /**
     * onNodeWithText matches the whole text and needs exactly one such node, so this fails if the
     * text is absent or shown twice.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Polls for up to five seconds until no node holds the text even as a substring; waitUntil
     * throws ComposeTimeoutException if it is still shown.
     */
    private fun gone(text: String) = compose.waitUntil(5_000) {
        tick() // the slip's removals run after a delay
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }
    /** The X button in the row of a slip entry. */
    private fun closeOf(text: String): SemanticsNodeInteraction {
        // the slip's rows are siblings of one another: the X on the text's own line
        val top = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
        // All rows share one parent, so this matches the clickable nodes of every row, not just
        // the row holding the text.
        val buttons = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(text)))
        // Picks the candidate whose top edge is nearest the text's top. For example, text at 300
        // and buttons at 120 and 296 selects the one at 296. minBy throws if there are no
        // candidates.
        return buttons[buttons.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.top - top) }.index]
    }
    /** The client field's arrow opens the picker. */
    private fun pickClient(shown: String) = compose.onNode(hasClickAction() and hasParent(hasText(shown))).performClick()
    /**
     * A getter, so it queries again on each use; the first editable node is the amount, and fields
     * in dialogs come later, which is why the tests reach them with onLast.
     */
    private val amount get() = compose.onAllNodes(hasSetTextAction()).onFirst()

    /** The PIN dialog of the top bar loads a saved slip and opens it. */
    private fun openPin(pin: String): ActivityScenario<MainActivity> {
        // Each PIN starts from a fresh logged-in launch with the stored preferences rewritten.
        val scenario = launchLoggedIn()
        // "Campeonatos" shows that the initial page has loaded before the top bar's search button
        // is pressed.
        waitForText("Campeonatos")
        compose.onNodeWithContentDescription("Pesquisar pin").performClick()
        waitForText("Recuperar PIN")
        // pasted: a field typed into inside a dialog that then closes never lets Robolectric's compose idle
        context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("pin", pin))
        // The paste button fills the PIN field from the clipboard, so the clip has to be set
        // before this tap.
        compose.onNodeWithContentDescription("Paste Icon").performClick()
        click("Consultar")
        // The slip's PIN row reads "PIN: " followed by the code, which confirms that the saved
        // slip was loaded.
        waitForText("PIN: $pin")
        return scenario
    }

    /** Leagues → Brasileirão grid → the slip, with "Flamengo to win" picked when asked. */
    private fun openSlipFromGrid(pick: Boolean): ActivityScenario<MainActivity> {
        val scenario = openBrasileirao()
        // 2.10 is the home win odd on the seeded grid; waiting for the counter to reach one makes
        // sure the pick is in the slip before finishing.
        if (pick) { click("2.10"); waitForText("Palpites: 1") }
        click("FINALIZAR APOSTA")
        // Text matching is case-sensitive, so the slip's mixed-case title never matches the grid's
        // uppercase button.
        waitForText("Finalizar Aposta")
        return scenario
    }

    /**
     * Presses create, expects the registration prompt, then takes the cash path; each caller
     * checks the outcome: a warning, a client request or the ticket.
     */
    private fun register() { click("Criar Aposta"); waitForText("Cadastro necessário"); click("Registrar") }

    @Test
    fun slipFromAPinShowsPicksTotalsAndClientAndItsButtonsEditIt() {
        // Seed PIN 482913 holds two pre-match picks, at 2.10 and 2.05, plus a client.
        openPin("482913")
        compose.onNodeWithText("Flamengo x Palmeiras").assertExists()
        compose.onNodeWithText("Corinthians x São Paulo").assertExists()
        compose.onAllNodesWithText("Tipo: Pré-jogo").assertCountEquals(2)
        compose.onNodeWithText("Cotação: 2.05").assertExists()
        compose.onNodeWithText("Cotação: 4.30").assertExists()
        // The return is the stake times the total odd: 10 × 4.30 = 43.00.
        compose.onNodeWithText("Retorno possível R$ 43.00").assertExists()
        // The amount takes digits with one dot and two decimals at most.
        amount.performTextReplacement("1,5")
        // The comma is rejected, so the field keeps its earlier 10.00.
        compose.onNodeWithText("10.00").assertExists()
        amount.performTextReplacement("20.5")
        // 20.5 × 4.30 = 88.15, so the new stake is priced with the same total odd.
        waitForText("Retorno possível R$ 88.15")
        // The client comes from the PIN; the picker searches the seller's clients.
        pickClient("Carlos Lima")
        waitForText("Selecione o cliente")
        compose.onNodeWithText("João Silva").assertExists()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("mar") // the picker's search, after the amount
        // Typing "mar" filters the list; gone shows that the search removed a client not matching
        // it.
        gone("João Silva")
        click("Maria Souza")
        gone("Selecione o cliente")
        compose.onNodeWithText("Maria Souza").assertExists()
        // Each X drops its entry: a pick, then the PIN; "Cancelar" clears the slip.
        closeOf("Corinthians x São Paulo").tap()
        gone("Corinthians x São Paulo")
        // With one pick left, the total odd becomes that pick's own 2.10.
        waitForText("Cotação: 2.10")
        closeOf("PIN: 482913").tap()
        gone("PIN: 482913")
        // Dropping the PIN row leaves in place the pick it brought in.
        compose.onNodeWithText("Flamengo x Palmeiras").assertExists()
        click("Cancelar")
        gone("Flamengo x Palmeiras")
        // An empty slip totals 0.00.
        waitForText("Cotação: 0.00")
    }

    @Test
    fun addClientRefusesAShortNameAndTheNewClientCanBePicked() {
        openSlipFromGrid(pick = false)
        click("Adicionar cliente")
        // The add dialog's field is found by its "Name" label; once text is typed, the next step
        // finds it by that text instead.
        compose.onNodeWithText("Name").performTextInput("Al")
        click("Add")
        // The two-letter name is refused with a toast, and the dialog stays open so the same field
        // can be corrected.
        waitForToast("Nome deve ter no mínimo 3 caracteres")
        compose.onNodeWithText("Al").performTextReplacement("Ana Prado")
        click("Add")
        waitForToast("Cliente cadastrado com sucesso")
        // The dialog closes once the client is saved.
        gone("Name")
        // With no client chosen, the field shows this prompt, and it is the parent of the picker
        // arrow.
        pickClient("Selecione um cliente:")
        waitForText("Ana Prado")
        click("Ana Prado")
        gone("Selecione o cliente")
        compose.onNodeWithText("Ana Prado").assertExists()
    }

    @Test
    fun cashBetNeedsGamesAndAClientThenOpensItsTicket() {
        val scenario = openSlipFromGrid(pick = false)
        register()
        // With no picks, the cash path stops at a warning dialog.
        waitForText("Selecione os jogos para continuar")
        compose.onNodeWithText("Atenção").assertExists()
        // Back leaves the slip for the grid, where a match can then be picked.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Corinthians")
        click("2.10")
        waitForText("Palpites: 1")
        click("FINALIZAR APOSTA")
        waitForText("Finalizar Aposta")
        amount.performTextReplacement("10")
        register()
        // With games and a stake present, the missing client is the next refusal.
        waitForText("Informe o cliente do jogo")
        pickClient("Selecione um cliente:")
        waitForText("João Silva")
        click("João Silva")
        gone("Selecione o cliente")
        register()
        waitForText("BILHETE")
        // The ticket screen names the chosen client and lists the match.
        compose.onNodeWithText("Cliente: João Silva").assertExists()
        compose.onNodeWithText("Flamengo x Palmeiras").assertExists()
    }

    @Test
    fun serverRefusalsShowAndCorrigirTakesTheServersPrice() {
        val scenario = openPin("482913")
        // 600 is above the R$ 500,00 upper bound, so the stub refuses with its range message.
        amount.performTextReplacement("600")
        register()
        waitForText("O valor da aposta deve ser entre R$ 1,00 e R$ 500,00")
        amount.performTextReplacement("10")
        // The odd dropped since the pick: the slip still holds the old price.
        scenario.onActivity { activity ->
            val model = ViewModelProvider(activity)[AuthViewModel::class.java]
            // Rewrites the home pick's price in the activity's own view model, so the slip sends
            // 2.50 while the stub still prices it at 2.10.
            model.setAllSelections(model.betSelections.value.map { if (it.home == "Flamengo") it.copy(price = "2.50") else it })
        }
        waitForText("Cotação: 2.50")
        register()
        waitForText("Há palpites com erro, corrija e tente novamente") // shown for five seconds
        // The per-pick error shows the old and new prices, and an icon marks the row in error.
        compose.onNodeWithText("Cotação alterada de 2.50 para 2.10").assertExists()
        compose.onNodeWithContentDescription("Tem erro").assertExists()
        // Corrigir takes the server's price into the pick and clears the error text.
        click("Corrigir")
        gone("Cotação alterada")
        compose.onNodeWithText("Cotação: 2.10").assertExists()
        // The create button is still there for another try.
        compose.onNodeWithText("Criar Aposta").assertExists()
    }

    @Test
    fun pixBetAsksTheCpfShowsTheQrAndOpensTheTicketOncePaid() {
        openPin("482913")
        closeOf("PIN: 482913").tap() // keeps the seed's PIN for the other tests
        gone("PIN: 482913")
        click("Criar Aposta")
        waitForText("Cadastro necessário")
        click("Informar CPF")
        waitForText("CPF do apostador")
        val cpf = compose.onAllNodes(hasSetTextAction()).onLast() // the sheet's, after the amount
        // Ten digits leave the CPF short, so Confirmar stays disabled.
        cpf.performTextInput("123.456.789-0")
        compose.onNodeWithText("Confirmar").assertIsNotEnabled()
        // Adding 199 makes thirteen digits; only the first eleven, 12345678901, are kept.
        cpf.performTextInput("199")
        waitForText("123.456.789-01") // digits only, eleven at most, shown through the mask
        compose.onNodeWithText("Confirmar").assertIsEnabled().performClick()
        waitForText("Aguardando pagamento PIX")
        click("JÁ PAGUEI")
        // Until the stub marks the payment, the check reports it as not yet paid.
        waitForToast("Pagamento ainda não identificado")
        click("COPIAR CÓDIGO")
        waitForToast("Código copiado")
        // The copy button wrote the PIX code to the system clipboard, and it is read back from
        // there.
        val code = context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The digits between "PIX" and "5204" are handed to the stub as the id to mark paid; find
        // returns null, and !! throws, if the code has no such part.
        server.markPaid(Regex("PIX(\\d+)5204").find(code)!!.groupValues[1])
        click("JÁ PAGUEI")
        // Once paid, the same button opens the ticket for the PIN's client.
        waitForText("BILHETE")
        compose.onNodeWithText("Cliente: Carlos Lima").assertExists()
    }

    @Test
    fun ticketSharesAsImageAndLinkPrintsAndGoesHome() {
        // Seed PIN 551200 can be registered as it is, going straight to the ticket.
        openPin("551200")
        register()
        waitForText("BILHETE")
        compose.onNodeWithText("Fabrica Bet").assertExists()
        compose.onNodeWithText("Cliente: Paula Reis").assertExists()
        compose.onNodeWithText("Real Madrid x Barcelona").assertExists()
        compose.onNodeWithText("Valor Apostado:").assertExists()
        // Robolectric's shadow application records started activities, which nextStartedActivity
        // reads below.
        val app = shadowOf(context as android.app.Application)
        click("ENVIAR")
        waitForText("Whatsapp")
        click("Whatsapp")
        compose.waitForIdle()
        // nextStartedActivity takes the oldest recorded start off the queue, so each share is
        // checked right after its own click.
        var chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The image share wraps a PNG send intent inside the chooser.
        assertEquals("image/png", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.type)
        click("ENVIAR")
        waitForText("Link do bilhete")
        click("Link do bilhete")
        compose.waitForIdle()
        chooser = app.nextStartedActivity
        // The link share sends text that must contain the client line.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Cliente: Paula Reis"))
        click("IMPRIMIR")
        // No printer is chosen in the test, so printing stops with a toast.
        waitForToast("IMPRESSORA NÃO SELECIONADA")
        click("INICIO")
        // INICIO leads back to the initial page, which lists "Campeonatos".
        waitForText("Campeonatos")
    }
}
