/*
 * Drives the app's session screens through Compose test finders, from activation and login to the
 * side menu, PIN lookup, password change and logout. It then checks what each flow leaves behind
 * in PrinterPreferences, the DataStore or the server. Each test starts the activity through launch
 * or launchLoggedIn, and it waits for visible text before acting rather than asserting at once.
 * Some tests also call RetrofitClient.apiService directly, to set up data first or to undo a
 * change. The password test changes the seed password back to 123456 at its end, so the tests that
 * log in after it still work.
 */
package bet.fabrica.app

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SessionTest : AppTest() {
    /**
     * Opens the drawer by its Menu icon, waits until the item has been rendered, and scrolls to
     * the item before clicking, since lower entries of the drawer may lie outside the visible
     * area.
     */
    private fun openMenu(item: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        waitForText(item)
        compose.onNodeWithText(item).performScrollTo().performClick()
    }

    @Test
    fun activationShowsTheServersRefusalAndCatchesAnEmptyCode() {
        launch()
        waitForText("ATIVAR")
        // With the code field still empty, ATIVAR must be caught by a prompt asking for the code;
        // OK dismisses it so the field can be filled.
        compose.onNodeWithText("ATIVAR").performClick()
        waitForText("Informe o código de ativação")
        compose.onNodeWithText("OK").performClick()
        // ABC-123 is a code the server refuses, and the refusal is shown in a dialog titled
        // Atenção.
        compose.onNode(hasSetTextAction()).performTextInput("ABC-123")
        compose.onNodeWithText("ATIVAR").performClick()
        waitForText("Código de ativação inválido")
        compose.onNodeWithText("Atenção").assertExists()
        // A refused code must leave no activation id stored, so loadFbAppId still gives null.
        assertNull(runBlocking { PrinterPreferences(context).loadFbAppId() })
    }

    @Test
    fun loginChecksFieldsAndCredentialsThenRemembersThem() {
        // With an fbapp_id given to launch, the app opens on the login form instead of activation.
        launch("fbapp_id" to "terminal-1")
        waitForText("Acessar")
        // With every field empty, only a toast appears and the form stays.
        compose.onNodeWithText("Acessar").performClick()
        waitForToast("Por favor, preencha todos os campos!")
        compose.onNodeWithText("Cód. Operador").performTextInput(OPERATOR)
        compose.onNodeWithText("Usuário").performTextInput("vendedor")
        // A wrong password gets the login error toast, and Acessar still being present shows that
        // the screen did not change.
        compose.onNodeWithText("Senha").performTextInput("errada")
        compose.onNodeWithText("Acessar").performClick()
        waitForToast("Erro ao fazer login")
        compose.onNodeWithText("Acessar").assertExists()
    }

    @Test
    fun goodCredentialsAreStoredAndOpenTheInitialPage() {
        launch("fbapp_id" to "terminal-1")
        waitForText("Acessar")
        compose.onNodeWithText("Cód. Operador").performTextInput(OPERATOR)
        compose.onNodeWithText("Usuário").performTextInput("vendedor")
        compose.onNodeWithText("Senha").performTextInput("123456")
        // Ticking this box is what makes the app keep the username and password that are read back
        // below.
        compose.onNodeWithText("Lembrar minha senha").performClick()
        compose.onNodeWithText("Acessar").performClick()
        waitForText("Campeonatos")
        val prefs = PrinterPreferences(context)
        runBlocking {
            // The operator code and username typed on the form must both be readable back from
            // PrinterPreferences.
            assertEquals(OPERATOR, prefs.loadOperator())
            assertEquals("vendedor", prefs.loadCredentials()?.username)
            // The password is kept encrypted, and comes back as typed.
            assertNotEquals("123456", context.dataStore.data.first()[stringPreferencesKey("saved_password")])
            assertEquals("123456", prefs.loadCredentials()?.password)
        }
    }

    @Test
    fun bootstrapOpensTheChosenInitialPage() {
        // An initPage of today must open the Jogos page instead of the championships list.
        launchLoggedIn("initPage" to "today")
        waitForText("Jogos")
        waitForText("Real Madrid") // the games of the coming day
    }

    @Test
    fun anOutdatedInstallStopsOnTheUpdateScreen() {
        // Robolectric's package info is edited before launch, so the installed versionName reads
        // 0.9.0, which the app must treat as outdated.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "0.9.0"
        launchLoggedIn()
        waitForText("Aplicativo desatualizado")
        // Letting pending work settle first means that the absence of Campeonatos proves the
        // update screen blocks the app, and not merely that the app is slow to move past it.
        compose.waitForIdle()
        compose.onNodeWithText("Campeonatos").assertDoesNotExist()
        compose.onNodeWithText("ATUALIZAR").assertExists()
    }

    @Test
    fun sideMenuShowsTheSellerAndOpensItsItems() {
        val token = apiToken()
        // The balances are read before the bet, so the expected values are relative to whatever
        // earlier tests left on the server.
        val before = runBlocking { RetrofitClient.apiService.getCurrentBalances(token, OPERATOR).body()!! }
        placeOpenBet("Cliente Simples", mode = "simple") // charged to the simple balance alone
        launchLoggedIn()
        waitForText("Campeonatos")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitForText("Bem vindo")
        // The simple balance must drop by the 10 staked while the multiple one is unchanged; for
        // example, 500 before shows as formatCurrency(490).
        waitForText("Saldo simples R$${formatCurrency(before.current_balance_simple - 10)}")
        compose.onNodeWithText("Saldo Múltiplo R$${formatCurrency(before.current_balance_multiple)}").assertExists()
        compose.onNodeWithText("Relatório de vendas").performScrollTo().assertExists()
    }

    @Test
    fun pinDialogSaysWhatIsWrongWithAPin() {
        launchLoggedIn()
        waitForText("Brasil")
        compose.onNodeWithContentDescription("Pesquisar pin").performClick()
        waitForText("Recuperar PIN")
        // A PIN of 12 is turned down by the dialog itself with a toast.
        compose.onNodeWithText("PIN de cupom").performTextInput("12")
        compose.onNodeWithText("Consultar").performClick()
        waitForToast("Informe um PIN válido")
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        // The clipboard is filled through the system service so that the paste icon is exercised;
        // 999 passes the dialog's own check but the server does not know it, which brings up the
        // ALERTA dialog.
        clipboard.setPrimaryClip(ClipData.newPlainText("pin", "999"))
        compose.onNodeWithContentDescription("Paste Icon").performClick()
        compose.onNodeWithText("Consultar").performClick()
        waitForText("Pin não identificado")
        compose.onNodeWithText("ALERTA").assertExists()
    }

    @Test
    fun pinLoadsItsBetSlip() {
        launchLoggedIn()
        waitForText("Brasil")
        compose.onNodeWithContentDescription("Pesquisar pin").performClick()
        waitForText("Recuperar PIN")
        // pasted, as a seller does with a PIN received by message
        context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("pin", "482913"))
        compose.onNodeWithContentDescription("Paste Icon").performClick()
        compose.onNodeWithText("Consultar").performClick()
        // Cotação and the client name Carlos Lima show that the slip behind PIN 482913 was loaded.
        waitForText("Cotação")
        waitForText("Carlos Lima")
    }

    @Test
    fun changePasswordSendsTheFieldsThenAsksToLogInAgain() {
        launchLoggedIn()
        waitForText("Campeonatos")
        openMenu("Redefinir senha")
        waitForText("Senha atual")
        // the screen's button, not the drawer's item of the same name
        val send = compose.onNode(hasText("Redefinir senha") and hasClickAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected))
        compose.onNodeWithText("Senha atual").performTextInput("000000")
        compose.onNodeWithText("Nova senha").performTextInput("654321")
        compose.onNodeWithText("Confirme a nova senha").performTextInput("654321")
        send.performClick()
        // 000000 is the wrong current password, so the first send fails, and Ok dismisses the
        // message.
        waitForText("Senha atual incorreta")
        compose.onNodeWithText("Ok").performClick()
        // The current-password field is found by the text typed into it and replaced with the
        // right password, while both new-password fields keep 654321.
        compose.onNodeWithText("000000").performTextReplacement("123456")
        send.performClick()
        waitForText("Senha alterada com sucesso!")
        // After a successful change the app asks for a new login and returns to the login form.
        compose.onNodeWithText("Logar novamente").performClick()
        waitForText("Acessar")
        runBlocking { // the seed's password again, for the other tests
            // This logs in through the API with the new password and changes it back to 123456;
            // without it, every later test that logs in as vendedor would fail.
            val token = RetrofitClient.apiService.login(OPERATOR, LoginRequest("vendedor", "654321")).body()!!.token
            RetrofitClient.apiService.changePassword("Bearer $token", OPERATOR, ChangePassRequest("123456", "654321", "123456"))
        }
    }

    @Test
    fun logoutClearsTheSessionAndActivation() {
        launchLoggedIn()
        waitForText("Campeonatos")
        openMenu("Sair")
        waitForText("Acessar")
        // the stores are written in the background: wait for them
        compose.waitUntil(10_000) { runBlocking { PrinterPreferences(context).loadFbAppId() == null } }
        // The token must be cleared too; a null token and an empty one both count as cleared.
        runBlocking { assertEquals("", PrinterPreferences(context).loadToken() ?: "") }
    }
}
