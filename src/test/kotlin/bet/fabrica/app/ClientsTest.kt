package bet.fabrica.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Test
import org.junit.experimental.categories.Category

/** Issue 8, job 5: the side menu's "Area do Cliente" against the stub's client list. */
class ClientsTest : AppTest() {
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    @Category(Pending::class)
    fun clientAreaListsAddsAndDeletesClientsWithTheServersMessage() {
        launchLoggedIn()
        waitForText("Campeonatos")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitForText("Area do Cliente")
        compose.onNodeWithText("Area do Cliente").performScrollTo().performClick()
        waitForText("João Silva")
        compose.onNodeWithText("Maria Souza").assertExists()
        click("Novo cliente")
        compose.onNodeWithText("Nome do cliente").performTextInput("Pedro Alves")
        click("SALVAR")
        waitForToast("Cliente cadastrado com sucesso")
        waitForText("Pedro Alves")
        compose.onNode(hasText("DELETAR") and hasAnySibling(hasText("Pedro Alves"))).performClick()
        waitForText("DELETAR MODALIDADE")
        click("SIM")
        waitForToast("Cliente removido com sucesso")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Pedro Alves").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("João Silva").assertExists()
    }
}
