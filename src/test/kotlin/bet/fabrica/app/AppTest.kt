package bet.fabrica.app

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import org.junit.Rule
import stub.SellerServer
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts MainActivity as the host does, behind the activation gate: the stored preferences
 * (activation, token, operator...) are written into the app's DataStore first.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val context: Context get() = ApplicationProvider.getApplicationContext()

    companion object {
        /** The stub seller backend, started once on free loopback ports; the app is pointed at it. */
        val server: SellerServer by lazy {
            SellerServer.start(0).also {
                System.setProperty("bet.fabrica.api", "http://127.0.0.1:${it.httpPort()}/")
                System.setProperty("bet.fabrica.socket", "http://127.0.0.1:${it.socketPort()}/live")
            }
        }
    }

    fun launch(vararg stored: Pair<String, String>): ActivityScenario<MainActivity> {
        server
        // The host starts FirebaseInitProvider (merged manifest) before the activity; Robolectric starts no provider.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        runBlocking {
            context.dataStore.edit { prefs ->
                prefs.clear()
                stored.forEach { (key, value) -> prefs[stringPreferencesKey(key)] = value }
            }
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitForText(text: String, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) {
            // The app's own delays (retries, loaders) run on the main looper's clock: let it move on.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
