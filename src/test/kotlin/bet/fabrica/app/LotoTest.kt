/*
 * Drives the Quininha lottery flow: choosing how many numbers a hunch holds, picking or
 * randomising numbers with a lock, staking, building the pule, and finishing it into an LT ticket.
 * toHunch and toPule click through the screens in a fixed order. The tests check on-screen texts
 * and toasts against the model's lotoPuleHunches and its per-hunch error marks.
 */
package bet.fabrica.app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LotoTest : LotteryTest() {
    /**
     * Replaces rather than appends the stake field's text; digits are cents, so 250 is R$ 2,50.
     */
    private fun bet(digits: String) = compose.onNode(hasText("Aposta") and hasSetTextAction()).performTextReplacement(digits)

    /** Select modality → the Quininha tile → its hunch screen (first multiplier and contest preselected). */
    private fun toHunch() {
        start()
        tile("Quininha")
        waitForText("Selecionar quant. números: 5")
    }

    /** One random hunch of 5 numbers at R$ 2,50, then the pule. */
    private fun toPule() {
        toHunch()
        // Random fills the five numbers, and the counter back at 0/5 shows that the hunch left the
        // editor for the pule.
        click("Random"); bet("250"); click("ADICIONAR")
        waitForText("0/5")
        click("BILHETE")
        waitForText("Valor da aposta")
    }

    @Test
    fun hunchesFollowTheMultiplierAndTheAddChecks() {
        toHunch()
        assertEquals("Quininha", model.lotoSelected.value?.name)
        compose.onNodeWithText("01").assertExists(); compose.onNodeWithText("80").assertExists()
        click("BILHETE")
        assertEquals("Selecione pelo menos 01 palpite", toast())
        click("Selecionar quant. números: 5")
        waitForText("Selecione a quantidade de números")
        // Index 1 depends on the order of the clickable nodes reading 6 that are on screen at that
        // moment.
        compose.onAllNodes(hasText("6") and hasClickAction())[1].performClick() // 6 numbers, pays 50×
        waitForText("Selecionar quant. números: 6")
        listOf("01", "02", "03", "04", "05", "06", "07").forEach { click(it) }
        waitForText("6/6") // the 7th is refused
        // Deselecting 06 leaves 01 to 05 selected, which the counter shows as 5/6.
        click("06")
        waitForText("5/6")
        click("ADICIONAR")
        // With no stake typed, the value range check refuses the hunch before the number count is
        // checked.
        assertEquals("Valor de aposta deve ser maior que R$ 0,01 e menor que R$ 100.000,00", toast())
        bet("250")
        waitForText("125,00") // Ganhos = 2,50 × 50
        click("ADICIONAR")
        // The stake now passes, but five numbers out of six fails the exact-count rule.
        assertEquals("Selecione exatamente 6 números", toast())
        // Locking keeps the five chosen numbers, so Random only adds the missing sixth.
        click("Travar"); waitForText("Travado")
        click("Random"); waitForText("6/6")
        click("ADICIONAR")
        waitForText("0/6")
        val hunch = model.lotoPuleHunches.value.single()
        assertEquals(listOf("01", "02", "03", "04", "05"), hunch.selections.takeLast(5)) // locked ones kept
        assertEquals(125f, hunch.award_amount.toFloat())
        compose.onNode(hasText("BILHETE") and hasText("01") and hasClickAction()).assertExists() // the badge
    }

    @Test
    fun finishRegistersAndOpensTheTicket() {
        toPule()
        listOf("R$ 2,50", "Quininha", "Concurso: ", "Aposta: 2,50").forEach { waitForText(it) }
        compose.onNode(hasText("Todos") and hasSetTextAction()).assertExists()
        click("FINALIZAR")
        waitForText("Deseja finalizar a aposta?")
        click("Sim")
        waitForText("Bilhete: LT")
        listOf("Cliente: Todos", "Situação: Aberto", "Concurso: ", "Extração: ", "Valor: R$ 2,50", "TOTAL: R$ 2,50").forEach { waitForText(it) }
        assertDated("Emitido: "); assertDated("Extração: ")
        assertTrue(model.lotoPuleHunches.value.isEmpty())
    }

    @Test
    fun serverErrorsMarkTheRows() {
        toPule()
        // Adds a hunch on contest closed-1 next to the valid one, so only that hunch gets an error
        // mark and the remaining hunch's id stays unflagged.
        compose.runOnUiThread { model.addLotoPuleItem(LotoPuleHunch(2, 20, "1", "", "closed-1", "quininha", "Quininha", listOf("01", "02", "03", "04", "05"))) }
        click("FINALIZAR"); click("Sim")
        waitForText("Erro ao finalizar aposta")
        waitForText("Há apostas com erro na pule")
        assertTrue(model.hasPuleError("closed-1"))
        assertFalse(model.hasPuleError(model.lotoPuleHunches.value.first().id))
    }

    @Test
    fun pulesRemoveAndCancel() {
        toPule()
        // onNode requires exactly one node with the Button role, the row's remove control, so
        // another Button on the pule screen breaks this line.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        waitForText("Deseja remover este palpite?")
        click("Sim")
        waitForText("Nenhum palpite")
        click("FINALIZAR")
        assertEquals("Quantidade mínima de palpite é 01", toast())
        click("CANCELAR")
        assertEquals("Aposta cancelada", toast())
        waitForText("Campeonatos")
    }

    @Test
    fun ticketSharesTheLinkPrintsAndGoesHome() {
        toPule()
        click("FINALIZAR"); click("Sim")
        waitForText("Bilhete: LT")
        click("IMPRIMIR")
        assertEquals("IMPRESSORA NÃO SELECIONADA", toast())
        assertTrue(sharedLink().contains("/ticket/LT"))
        click("INICIO")
        waitForText("Campeonatos")
    }
}
