package bet.fabrica.app

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The JB and Loto flows, entered from their screens composed with the app's own view model (nothing in this version navigates to `SelectModalityScreen`). */
abstract class LotteryTest : AppTest() {
    lateinit var model: AuthViewModel
    lateinit var scenario: ActivityScenario<MainActivity>

    /** The screen, once the app settings (the modalities) are in: the bootstrap can show the initial page before they arrive. [before] changes the model first. */
    fun start(vararg stored: Pair<String, Any>, before: (AuthViewModel) -> Unit = {}, screen: @Composable (NavHostController) -> Unit = { SelectModalityScreen(it) }) {
        scenario = launchLoggedIn(*stored)
        waitForText("Campeonatos")
        lateinit var vm: AuthViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[AuthViewModel::class.java] }
        compose.waitUntil(10_000) { tick(); vm.appSettings.value != null }
        scenario.onActivity { before(vm) }
        showScreen(scenario) { model = LocalAuth.current; screen(it) }
    }

    fun click(text: String) {
        waitForText(text)
        compose.onNode(hasText(text) and hasClickAction()).performClick()
    }

    /** The modality tiles are images named by their modality. */
    fun tile(name: String, click: Boolean = true) {
        compose.waitUntil(10_000) { tick(); compose.onAllNodesWithContentDescription(name).fetchSemanticsNodes().isNotEmpty() }
        if (click) compose.onNodeWithContentDescription(name).performClick()
    }

    /** A date as the ticket shows it ("16/12/26 21:20"), not "Data inválida". */
    fun assertDated(label: String) = screenTexts().let { texts -> assertTrue(texts.toString(), texts.any { Regex("$label\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d").matches(it) }) }

    fun toast(): String? { compose.waitForIdle(); return ShadowToast.getTextOfLatestToast()?.toString() }

    /** The ticket's ENVIAR → "Compartilhar link": the text handed to the chooser. */
    fun sharedLink(): String {
        click("ENVIAR"); click("Compartilhar link")
        compose.waitForIdle()
        val chooser = shadowOf(context as Application).nextStartedActivity
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }
}
