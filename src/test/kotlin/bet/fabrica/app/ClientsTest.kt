/*
 * Drives the side menu's client area end to end through the UI: it opens the drawer, checks that
 * the stub's clients are listed, saves a new client by name, and then deletes that client after a
 * confirmation. Each step waits for the text or toast it expects before the next click, so no
 * click lands before the screen it targets has composed.
 */
package bet.fabrica.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test

/** Issue 8, job 5: the side menu's "Area do Cliente" against the stub's client list. */
class ClientsTest : AppTest() {
    @get:Rule
    override val compose = mainThreadComposeRule()
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun clientAreaListsAddsAndDeletesClientsWithTheServersMessage() {
        launchLoggedIn()
        waitForText("Campeonatos")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitForText("Area do Cliente")
        compose.onNodeWithText("Area do Cliente").tap() // below the drawer's fold
        waitForText("João Silva")
        compose.onNodeWithText("Maria Souza").assertExists()
        click("Novo cliente")
        compose.onNodeWithText("Nome do cliente").performTextInput("Pedro Alves")
        click("SALVAR")
        waitForToast("Cliente cadastrado com sucesso")
        waitForText("Pedro Alves")
        compose.onAllNodesWithText("DELETAR").onLast().performClick() // the rows' texts are all siblings
        // The confirmation dialog names the chosen client as name=..., which proves that the last
        // DELETAR belongs to the row just added and not to a stub client.
        waitForText("name=Pedro Alves")
        click("SIM")
        waitForToast("Cliente removido com sucesso")
        // Polls for up to five seconds until no node carries the new name, because a single
        // assertDoesNotExist would check only once and could run before the list recomposes after
        // the toast.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Pedro Alves").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("João Silva").assertExists()
    }
}
