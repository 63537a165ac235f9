package bet.fabrica.app

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.compose.runtime.snapshots.Snapshot
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import java.util.concurrent.TimeUnit
import org.junit.Rule
import stub.SellerServer
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** A rule under which the screens' coroutines resume on the main thread after a request, as in the app (toasts need its looper). */
@OptIn(ExperimentalTestApi::class)
fun mainThreadComposeRule() = createEmptyComposeRule(effectContext = StandardTestDispatcher())

/** A user's tap, sent as the node's click action: it reaches nodes below a list's fold too, and under the standard dispatcher injected touches can be missed. */
fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

/**
 * Sends the global snapshot's changes whenever Espresso idles the main looper: Compose's own sender
 * posts to a dispatcher that stalls under Robolectric, and the changes left pending keep Compose busy.
 */
object SnapshotApplier : IdlingResource {
    override fun getName() = "SnapshotApplier"
    override fun isIdleNow(): Boolean { Snapshot.sendApplyNotifications(); return true }
    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
}

/**
 * Starts MainActivity as the host does, behind the activation gate: the stored preferences
 * (activation, token, operator...) are written into the app's DataStore first.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    @get:Rule
    open val compose: ComposeTestRule = createEmptyComposeRule()

    val context: Context get() = ApplicationProvider.getApplicationContext()

    companion object {
        const val OPERATOR = "FABRICA"

        /** The stub seller backend, started once on free loopback ports; the app is pointed at it. */
        val server: SellerServer by lazy {
            SellerServer.start(0).also {
                System.setProperty("bet.fabrica.api", "http://127.0.0.1:${it.httpPort()}/")
                System.setProperty("bet.fabrica.socket", "http://127.0.0.1:${it.socketPort()}/live")
            }
        }
    }

    fun launch(vararg stored: Pair<String, Any>): ActivityScenario<MainActivity> {
        server
        IdlingRegistry.getInstance().register(SnapshotApplier)
        // A device's keystore, which keeps the key of the remembered password.
        FakeAndroidKeyStore.install()
        // The host starts FirebaseInitProvider (merged manifest) before the activity; Robolectric starts no provider.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        runBlocking {
            context.dataStore.edit { prefs ->
                prefs.clear()
                stored.forEach { (key, value) ->
                    if (value is Boolean) prefs[booleanPreferencesKey(key)] = value else prefs[stringPreferencesKey(key)] = value.toString()
                }
            }
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Behind the gate and logged in as the seed's seller (a session of an earlier start), then on the initial page. */
    fun launchLoggedIn(vararg stored: Pair<String, Any>): ActivityScenario<MainActivity> {
        server
        val token = runBlocking { RetrofitClient.apiService.login(OPERATOR, LoginRequest("vendedor", "123456")).body()!!.token }
        return launch("fbapp_id" to "terminal-1", "user_token" to token, "operator" to OPERATOR, *stored)
    }

    /** Initial page → "Brasil" group → "Brasileirão Série A" grid. */
    fun openBrasileirao(): ActivityScenario<MainActivity> {
        val scenario = launchLoggedIn()
        waitForText("Brasil")
        compose.onNodeWithText("Brasil").performClick()
        waitForText("Brasileirão Série A")
        compose.onNodeWithText("Brasileirão Série A").performClick()
        waitForText("Flamengo")
        return scenario
    }

    /**
     * A screen that nothing in the app navigates to, composed in the running activity with the
     * app's own view model and navigation graph (so the routes it opens exist). The lambda runs in the
     * "screen" destination, with its AnimatedContentScope as receiver (for destination classes).
     */
    fun showScreen(scenario: ActivityScenario<MainActivity>, screen: @Composable AnimatedContentScope.(NavHostController) -> Unit) {
        // the initial page's leagues are in, so its loader dialog is closed before the content goes
        waitForText("Brasil")
        scenario.onActivity { activity ->
            activity.setContent {
                val nav = rememberNavController()
                // The activity's own instance (viewModel() here resolved another store and gave a fresh one).
                val model = remember { ViewModelProvider(activity, AuthViewModelFactory(PrinterPreferences(activity)))[AuthViewModel::class.java] }
                CompositionLocalProvider(LocalAuth provides model) {
                    NavHost(nav, startDestination = "screen") {
                        composable("screen") { screen(nav) }
                        appRoutes(nav)
                    }
                }
            }
        }
    }

    fun waitForToast(text: String) {
        compose.waitUntil(10_000) {
            tick()
            ShadowToast.getTextOfLatestToast() == text
        }
    }

    /** The app's own delays (retries, loaders) run on the main looper's clock, or on Compose's for its screens' coroutines: both move on. */
    fun tick() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        compose.mainClock.advanceTimeBy(50)
    }

    fun waitForText(text: String, timeoutMillis: Long = 10_000) {
        try {
            compose.waitUntil(timeoutMillis) {
                tick()
                compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("\"$text\" not shown; on screen: ${screenTexts()}", e)
        }
    }

    fun screenTexts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
