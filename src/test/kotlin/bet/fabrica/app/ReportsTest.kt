/*
 * Drives the cashier, sales report, results, regulation and web page screens end to end against
 * the stub backend. A paired Bluetooth printer is stored in the settings and its output is
 * captured into printed. Each launch goes through printer(), which grants the permission, pairs
 * the device, starts a reader and returns the setting that stores its address. Screens are opened
 * either from the side menu with openMenu or composed directly into the host with openScreen.
 * Sharing is checked by draining started activities for a chooser, printing by polling printed
 * while the main looper idles, and dates are set through the real DatePickerDialog.
 */
package bet.fabrica.app

import android.Manifest
import android.app.Application
import android.app.DatePickerDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import java.nio.charset.Charset
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.text.NumberFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class ReportsTest : AppTest() {
    /**
     * Shared by the reader thread and the test thread, hence a StringBuffer.
     */
    private val printed = StringBuffer()

    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps an authority's roots in a static cache, made in the first test's data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** A paired Bluetooth printer, stored as the app's printer; what reaches it collects in [printed]. */
    private fun printer(): Pair<String, Any> {
        val mac = "00:11:22:33:44:55"
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // The same MAC as the stored address, so a lookup by that address reaches this device.
        val device = adapter.getRemoteDevice(mac)
        // A thermal printer's class of device (imaging, printer), as a paired printer reports it.
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(Parcel.obtain().apply { writeInt(0x0680); setDataPosition(0) }))
        shadowOf(adapter).setBondedDevices(setOf(device))
        // The sink receives what the app writes to its socket for the same UUID.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).outputStreamSink
        // One reader per launch; it appends once the app closes the socket, and only that one
        // job's output.
        thread(isDaemon = true) { printed.append(String(sink.readBytes(), Charset.forName("windows-1252"))) }
        // Returned as a stored setting for launchLoggedIn, so the app starts with this printer
        // chosen.
        return "printer_address" to mac
    }

    /**
     * Idles the main looper in 50 ms steps for up to 10 seconds until the text has reached the
     * printer.
     */
    private fun waitForPrint(text: String) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        printed.contains(text)
    }

    /** The image is captured in the background before the chooser starts. */
    private fun assertShared(scenario: ActivityScenario<MainActivity>) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        var shared = false
        // nextStartedActivity removes what it returns, so each poll only sees activities started
        // since the previous one.
        scenario.onActivity { activity -> shared = generateSequence { shadowOf(activity).nextStartedActivity }.any { it.action == Intent.ACTION_CHOOSER } }
        shared
    }

    /**
     * Each call pairs a printer and starts a new reader, so a test opens one screen this way.
     */
    private fun openMenu(item: String): ActivityScenario<MainActivity> = launchLoggedIn(printer()).also {
        waitForText("Campeonatos")
        compose.onNodeWithContentDescription("Menu").tap()
        waitForText(item)
        compose.onNodeWithText(item).tap()
    }

    /**
     * The destination is hosted directly and handed the back stack entry named screen.
     */
    private fun openScreen(screen: @Composable AnimatedContentScope.(NavHostController) -> Unit) =
        launchLoggedIn(printer()).also { waitForText("Campeonatos"); showScreen(it, screen) }

    /** Sets a date field of the report through its date picker. */
    private fun pickDate(field: String, day: LocalDate) {
        // The clickable node under the field's label opens the date picker.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText(field))).tap()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, hence monthValue - 1: March is passed as 2.
        dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        // The positive button hands the date to the screen's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun todaysCashierSharePrintAndReport() {
        val token = apiToken()
        // Counts taken before the test's own bet, so the expectations add one ticket and its
        // amount.
        val before = runBlocking { RetrofitClient.apiService.loadBetsCashier(token, OPERATOR).body()!! }
        placeOpenBet("Cliente Caixa")
        val scenario = openMenu("Caixa")
        waitForText("Caixa - Aposta esportiva")
        compose.onNodeWithText("${before.quantity + 1}").assertExists()
        // Amounts come preformatted as "1.096,09" and show as they come.
        compose.onAllNodesWithText(formatCurrency(NumberFormat.getNumberInstance(Locale("pt", "BR")).parse(before.entries)!!.toDouble() + 10))[0].assertExists()
        compose.onNodeWithText("COMPARTILHAR").tap()
        assertShared(scenario)
        compose.onNodeWithText("IMPRIMIR").tap()
        waitForPrint("CAIXA: APOSTA ESPORTIVA")
        compose.onNodeWithText("VER POR DATA").tap()
        waitForText("Pesquisar")
    }

    @Test
    fun salesReportOfAPeriodAndClient() {
        val scenario = openMenu("Relatório de vendas")
        waitForText("Pesquisar")
        val from = LocalDate.now().minusDays(2)
        val to = LocalDate.now().minusDays(1)
        pickDate("De", from)
        pickDate("Até", to)
        compose.onNodeWithText("Pesquisar").tap()
        // Yesterday's won ticket of R$ 10 paying R$ 21, 10 % commission: only when from and to go where they belong.
        waitForText(formatCurrency(-12f))
        compose.onNodeWithText("Compartilhar").tap()
        assertShared(scenario)
        compose.onNodeWithText("Imprimir").tap()
        val br = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        // The printout puts the chosen dates in dd/MM/yyyy after DE: and ATE:, so swapped fields
        // fail here.
        waitForPrint("DE: ${from.format(br)}")
        waitForPrint("ATE: ${to.format(br)}")
        // Choosing a client without that ticket: the -12 total must disappear.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("Cliente"))).tap()
        compose.onNodeWithText("Maria Souza").tap()
        compose.onNodeWithText("Pesquisar").tap()
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            compose.onAllNodesWithText(formatCurrency(-12f)).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun resultsByModalityAndDay() {
        // The results destination is composed directly, with the host's entry for the screen
        // route.
        val scenario = openScreen { ResultsScreenDestination(it)(this, it.getBackStackEntry("screen")) }
        waitForText("PT Manhã")
        // The ICON indexes follow layout order: the second opens the day choice, the first the
        // modality.
        compose.onAllNodesWithContentDescription("ICON")[1].tap()
        compose.onNodeWithText("Ontem", substring = true).tap()
        waitForText("PT Noite")
        compose.onAllNodesWithContentDescription("ICON")[0].tap()
        compose.onNodeWithText("Quininha").tap()
        waitForText("Concurso 6399")
        compose.onNodeWithText("Compartilhar").tap()
        assertShared(scenario)
        compose.onNodeWithText("Imprimir").tap()
        waitForPrint("Concurso 6399")
    }

    @Test
    fun regulationFromServerPrinted() {
        openScreen { RegulationScreenDestination(it)(this, it.getBackStackEntry("screen")) }
        waitForText("Apostas somente para maiores de 18 anos.")
        compose.onNodeWithText("Imprimir").tap()
        waitForPrint("REGULAMENTO")
    }

    @Test
    fun regulationWithoutAppSettingsStillOpensAndPrintSurvives() {
        val scenario = launchLoggedIn(printer())
        waitForText("Campeonatos")
        // Clears the app settings after start so the screen opens with none.
        scenario.onActivity { ViewModelProvider(it)[AuthViewModel::class.java].setAppSettings(null) }
        showScreen(scenario) { RegulationScreenDestination(it)(this, it.getBackStackEntry("screen")) }
        waitForText("Apostas somente para maiores de 18 anos.")
        compose.onNodeWithText("Imprimir").tap()
        // Gives the print attempt two seconds of main-looper time; the test only requires the
        // screen to still show Regulamento afterwards.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        compose.onNodeWithText("Regulamento").assertExists()
    }

    @Test
    fun webPageOpens() {
        val scenario = openScreen { IframeRoute(it)(this, it.getBackStackEntry("screen")) }
        waitForText("IframeScreen carregada!")
        // A non-null lastLoadedUrl means the screen called loadUrl on its WebView.
        scenario.onActivity { assertNotNull(shadowOf(webView(it.window.decorView)!!).lastLoadedUrl) }
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null.
     */
    private fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }
}
