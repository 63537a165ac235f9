/*
 * Exercises the Jogo do Bicho flow on top of LotteryTest's helpers. It covers picking draws,
 * entering hunches per modality, choosing awards and the stake, reviewing and editing the pule,
 * and finishing it into a JB ticket paid later or by PIX, plus the copy-by-coupon path. Most tests
 * reach the pule through toHunches and toPule, which click through the screens in a fixed order,
 * so a changed label or step order breaks them all. Assertions mix on-screen texts and toasts with
 * the model's jbHunches and jbPule. Some tests change model state on the UI thread (an extra
 * modality, a closed-draw item, a running print) before acting.
 */
package bet.fabrica.app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

class JbTest : LotteryTest() {
    /**
     * Clicks each character as its own key button, so every digit in the string needs a matching
     * key on the pad.
     */
    private fun keys(digits: String) = digits.forEach { click(it.toString()) }
    private fun confirm() = compose.onNodeWithContentDescription("Check").performClick()

    /** Preferences stored before the start (a printer). */
    private var stored = emptyArray<Pair<String, Any>>()

    /** Select modality → Jogo do Bicho → draws (the night draw always lies ahead) → the modality. */
    private fun toHunches(modality: String, vararg draws: String = arrayOf("PT Noite")) {
        // Passes the preferences in stored, which stay empty unless a test assigns them before
        // calling this, as the printer test does.
        start(*stored)
        tile("Jogo do Bicho")
        draws.forEach { click(it) }
        click("Próximo")
        click(modality)
    }

    /**
     * Builds a Milhar pule with one hunch on the 1º Prêmio award. The stake is typed in cents, so
     * the default 1000 appears as R$ 10,00.
     */
    private fun toPule(digits: String = "1234", cents: String = "1000") {
        toHunches("Milhar")
        keys(digits); confirm()
        click("1º Prêmio"); click("Continuar")
        keys(cents); confirm()
        waitForText("Valor da aposta")
    }

    @Test
    fun modalityTilesRouteByIdAndUnknownIsInDevelopment() {
        start()
        tile("Quininha", click = false)
        compose.onNodeWithContentDescription("2 pra 500").assertDoesNotExist() // this version has no screen for it
        // Appends a modality id the tile routing has no screen for, so tapping its tile must lead
        // to the in-development screen; the settings change runs on the UI thread that the screen
        // reads from.
        compose.runOnUiThread { model.setAppSettings(model.appSettings.value!!.let { it.copy(available_modalities = it.available_modalities + ModalityItem("bolao", "Bolão", "")) }) }
        tile("Bolão")
        waitForText("Em desenvolvimento")
        listOf("Jogo do Bicho", "Quininha").forEach { compose.onNodeWithContentDescription(it).assertExists() }
    }

    @Test
    fun drawsToggleAndLeadToModalities() {
        start()
        tile("Jogo do Bicho")
        waitForText("Data: ")
        // Matching on both text and click action picks the button itself. Next is enabled only
        // while at least one draw is selected, so one click on PT Noite enables it and a second
        // click disables it again.
        compose.onNode(hasText("Próximo") and hasClickAction()).assertIsNotEnabled()
        click("PT Noite")
        compose.onNode(hasText("Próximo") and hasClickAction()).assertIsEnabled()
        click("PT Noite")
        compose.onNode(hasText("Próximo") and hasClickAction()).assertIsNotEnabled()
        click("PT Noite"); click("Próximo")
        listOf("Milhar", "Centena", "Dezena", "Grupo").forEach { waitForText(it) }
    }

    @Test
    fun numericHunchesFollowTheSampleSkipDuplicatesAndConfirm() {
        toHunches("Dezena")
        confirm()
        assertEquals("É necessário selecionar pelo menos 1 palpite", toast())
        keys("57")
        // Two digits on Dezena fill the last two places of the sample and show as xx57.
        waitForText("xx57")
        keys("57") // duplicate: not added, the typed digits stay
        compose.onNodeWithText("57").assertExists()
        compose.onNodeWithContentDescription("Apagar").performClick()
        compose.onAllNodesWithText("5").assertCountEquals(2) // the entry and its key
        compose.onNodeWithContentDescription("Apagar").performClick()
        compose.onNodeWithContentDescription("Apagar").performClick() // empty entry: drops the last hunch
        compose.onAllNodesWithText("xx57").assertCountEquals(0)
        // The + button adds a hunch the user did not type, and the regex at the end accepts only
        // xx followed by two digits.
        click("+")
        confirm()
        waitForText("Continuar")
        assertTrue(model.jbHunches.value.single().matches(Regex("xx\\d\\d")))
    }

    @Test
    fun groupHunchesAddOneAnimalEach() {
        toHunches("Grupo")
        compose.onNodeWithContentDescription("Cachorro").performClick()
        // Picking Cachorro adds its group as 05, which the final assertion expects as the first
        // hunch.
        waitForText("05")
        // A random animal already chosen is not added again (1 in 25): draw until a second one is in.
        compose.waitUntil(10_000) {
            compose.onNodeWithContentDescription("Random").performClick(); tick()
            compose.onAllNodesWithText("05  ", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Check").performClick()
        waitForText("Continuar")
        assertEquals("05", model.jbHunches.value[0])
        assertEquals(2, model.jbHunches.value.toSet().size)
    }

    @Test
    fun awardAndStakeAddOneItemPerDraw() {
        start()
        tile("Jogo do Bicho")
        waitForText("PT Noite")
        // Keeps only the draws currently listed on screen and selects all of them, so the expected
        // item count follows whatever the stub offers at run time.
        val draws = listOf("PT Manhã", "PT Tarde", "PT Vespertina", "PT Noite").filter { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        draws.forEach { click(it) }
        click("Próximo"); click("Milhar")
        // Adds two hunches, 1234 and 5678, whose count sets the units shown after 1º ao 5º is
        // chosen.
        keys("1234"); keys("5678"); confirm()
        compose.onNode(hasText("Continuar") and hasClickAction()).assertIsNotEnabled()
        click("1º ao 5º"); click("Continuar")
        waitForText("10") // units = 2 hunches × weight 5
        // Typing 20000 as cents gives R$ 200,00 per unit, and Multiplicado then shows 200,00 × 10
        // units = R$ 2.000,00.
        keys("20000")
        waitForText("R$ 200,00")
        click("Multiplicado")
        waitForText("R$ 2.000,00")
        keys("0"); confirm() // 2.000,00 × 10 units is over the limit: stays
        compose.waitForIdle()
        compose.onNodeWithText("Multiplicado").assertExists()
        compose.onNodeWithContentDescription("Apagar").performClick()
        compose.onNodeWithContentDescription("Apagar").performClick() // 20,00 × 10 = 200,00
        confirm()
        waitForText("Valor da aposta")
        // Expects one pule item per selected draw, each with a unit of 20 and a total of 20 × 10
        // units = 200.
        assertEquals(draws.map { 200f }, model.jbPule.value.map { it.pule_amount })
        assertEquals(draws.map { 20f }, model.jbPule.value.map { it.unit_amount })
    }

    @Test
    fun puleRemovesWithConfirmationAndAddsHunches() {
        toPule()
        waitForText("R$ 10,00"); waitForText("Números: 1234"); waitForText("Sorteio: 1º Prêmio")
        compose.onNode(hasText("Todos") and hasSetTextAction()).assertExists()
        // onNode fails unless exactly one node has the Button role, here the pule row's remove
        // control, so another Button on this screen breaks this line.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        click("Sim")
        waitForText("R$ 0,00")
        click("FINALIZAR")
        assertEquals("Adicione pelo menos um palpite", toast())
        click("+ PALPITE")
        waitForText("Deseja adicionar um novo palpite?")
        click("Sim")
        waitForText("Data: ")
    }

    @Test
    fun cancelClearsThePuleAndGoesHome() {
        toPule()
        click("CANCELAR")
        waitForText("Deseja cancelar a operação?")
        click("Sim")
        assertEquals("Aposta cancelada", toast())
        waitForText("Campeonatos")
        assertTrue(model.jbPule.value.isEmpty())
    }

    @Test
    fun finishAsksTheGiftNumberThenRegistersAndShowsTheTicket() {
        toPule()
        click("FINALIZAR")
        waitForText("Digite um número 4 digitos")
        // Typing 12 alone is refused with the Digite uma milhar toast; the 34 typed next goes into
        // the same field to complete the four digits.
        compose.onNode(hasSetTextAction() and hasText("Digite um número 4 digitos")).performTextInput("12")
        click("Confirmar")
        assertEquals("Digite uma milhar", toast())
        compose.onNode(hasSetTextAction() and hasText("Digite um número 4 digitos")).performTextInput("34")
        click("Confirmar")
        waitForText("Deseja finalizar a aposta?")
        click("Aposto Agora, Pago Depois")
        waitForText("Bilhete: JB")
        listOf("Cliente: Todos", "Situação: Aberto", "PTN PT Noite 21:20", "MILHAR", "1º Prêmio a 10,00 = 10,00", "MILHAR BRINDE 1/1", "1234", "TOTAL: R$ 10,00")
            .forEach { waitForText(it) }
        assertDated("Emitido: ")
    }

    @Test
    fun serverErrorsMarkTheRows() {
        toPule(cents = "500")
        compose.runOnUiThread {
            // Adds an item on the closed-1 draw, which the server rejects with the closed-draw
            // error checked below, while the valid item is kept; both items stay in jbPule.
            model.addJbPuleItem(JbPuleItem("closed-1", "PTM", "00:00", "PT Manhã", "Milhar", "milhar", "1111", 4000, 1f, 4000f, 1f, "1", "1º Prêmio"))
        }
        click("FINALIZAR")
        click("Aposto Agora, Pago Depois")
        waitForText("Há apostas com erro na pule")
        waitForText("⚠️ Extração encerrada ou inexistente")
        assertEquals(2, model.jbPule.value.size)
    }

    @Test
    fun pixPollsUnpaidUntilPaidThenOpensTheTicket() {
        toPule(cents = "500")
        val out = ByteArrayOutputStream()
        val console = System.out
        // Copies System.out into out so the app's log can be searched while still reaching the
        // console; the finally block restores the console even when a wait times out.
        System.setOut(PrintStream(TeeStream(console, out), true))
        try {
            click("FINALIZAR")
            click("VIA PIX")
            waitForText("Aguardando pagamento PIX")
            waitForText("Verificação automática...")
            // Runs the main looper in 50 ms slices so the scheduled payment checks fire, until the
            // log shows an unpaid check.
            compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); "check payment - try again" in out.toString() } // polled: unpaid
            compose.onNodeWithText("Aguardando pagamento PIX").assertExists()
        } finally { System.setOut(console) }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() } // the device plays the payment sound
        // Reads the payment id from the captured log, which relies on the app printing payment_id=
        // followed by digits; once that id is marked paid, the manual check opens the ticket.
        server.markPaid(Regex("payment_id=(\\d+)").find(out.toString())!!.groupValues[1])
        click("Verificação automática...")
        waitForText("Bilhete: JB", 20_000)
        waitForText("PAGO VIA PIX")
    }

    @Test
    fun ticketSharesTheLinkAndPrints() {
        toPule(cents = "500")
        click("FINALIZAR"); click("Aposto Agora, Pago Depois")
        waitForText("Bilhete: JB")
        click("IMPRIMIR")
        assertEquals("IMPRESSORA NÃO SELECIONADA", toast())
        assertTrue(sharedLink().contains("/ticket/JB"))
        click("INICIO")
        waitForText("Campeonatos")
    }

    @Test
    fun ticketPrintWaitsForTheRunningPrint() {
        val printer = BondedPrinter(context)
        // Stores a bonded printer's address before start, so the refusal below comes from the
        // running print and not from a missing printer.
        stored = arrayOf("printer_address" to printer.mac)
        toPule(cents = "500")
        click("FINALIZAR"); click("Aposto Agora, Pago Depois")
        waitForText("Bilhete: JB")
        compose.runOnUiThread { model.setPrinterWork(true) } // another print still running
        click("IMPRIMIR")
        assertEquals("IMPRESSÃO EM ANDAMENTO", toast())
        // Empty output shows that nothing reached the printer.
        assertEquals("", printer.received())
    }

    @Test
    fun copyByCouponPlaysTheCopiedHunchesOnChosenDraws() {
        // Opens the copy screen directly; the stub answers the coupon JB4821 with the hunches and
        // stake checked below.
        start { CopyJbCouponScreen(it) }
        waitForText("BUSCAR")
        compose.onNode(hasSetTextAction()).performTextInput("JB4821")
        click("BUSCAR")
        waitForText("modalidade: Milhar"); waitForText("2468-1357"); waitForText("aposta: R$ 6,00")
        click("CONTINUAR")
        waitForText("Data: ")
        // JOGAR stays disabled until a draw is chosen.
        compose.onNode(hasText("JOGAR") and hasClickAction()).assertIsNotEnabled()
        click("PT Noite"); click("JOGAR")
        waitForText("Números: 2468-1357")
        waitForText("R$ 6,00")
    }
}

/** Copies what the app prints to the console, so a test can read the payment id it logs. */
private class TeeStream(private val a: java.io.OutputStream, private val b: java.io.OutputStream) : java.io.OutputStream() {
    /**
     * Each write goes to both streams in the same order; overriding the bulk form passes whole
     * buffers through rather than relying on OutputStream's byte-by-byte default.
     */
    override fun write(c: Int) { a.write(c); b.write(c) }
    override fun write(buf: ByteArray, off: Int, len: Int) { a.write(buf, off, len); b.write(buf, off, len) }
}
