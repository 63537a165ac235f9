/*
 * Drives the printer settings screen under Robolectric against simulated printers. The printer is
 * either a paired Bluetooth device whose socket output BondedPrinter captures, or a bound
 * SunmiPrinterService that records what it prints. BondedPrinter grants the Bluetooth permissions,
 * enables the shadow adapter, pairs one device and starts a reader thread for each job, so nextJob
 * has to run before each print. Tests reach the screen through the menu with openSettings and act
 * with click. They check the outcome on screen, in toasts, in the captured text and in
 * PrinterPreferences. The last test closes the activity and relaunches it to see the stored
 * choices take effect.
 */
package bet.fabrica.app

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.os.Parcel
import android.provider.Settings
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.red500
import bet.fabrica.app.ui.theme.red600
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowLooper

/** A phone's paired Bluetooth printer: what the app sends it collects in [printed]. */
class BondedPrinter(context: android.content.Context, val name: String = "MPT-II", val mac: String = "00:11:22:33:44:55") {
    /**
     * A StringBuffer because the reader thread appends to it while the test thread polls
     * contains() on it.
     */
    val printed = StringBuffer()
    /**
     * The one paired device; nextJob asks it for a new socket for each job.
     */
    val device: BluetoothDevice

    init {
        // Granted up front so the app's Bluetooth code can run;
        // withoutBluetoothPermissionTheScreenAsksForIt makes no BondedPrinter and so leaves both
        // ungranted.
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // Built from the MAC, which the settings list is expected to show and which print jobs are
        // addressed to.
        device = ShadowBluetoothDevice.newInstance(mac)
        shadowOf(device).setName(name)
        // A thermal printer's class of device (imaging, printer).
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(Parcel.obtain().apply { writeInt(0x0680); setDataPosition(0) }))
        // The only bonded device, so it is the single entry the device search can offer.
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Prepares the socket for the first job, so a newly made printer can be printed to at
        // once.
        nextJob()
    }

    /**
     * Replaced by every nextJob; received() joins only the latest one.
     */
    private lateinit var reader: Thread

    /** The printer's socket for the next job (one job connects, writes and closes it). */
    fun nextJob() {
        // Clears Robolectric's static Bluetooth device state before this job's socket is made.
        ShadowBluetoothDevice.reset()
        // Empties the buffer so received() and contains() checks see only this job's bytes.
        printed.setLength(0)
        // The sink is the output side of the socket the device hands out for this UUID; the tests
        // rely on the app's writes to its socket for the same UUID arriving here.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).outputStreamSink
        // readBytes blocks until the stream ends, so the text is appended in one piece only after
        // the job closes the socket. It is decoded as windows-1252 so accented letters and º read
        // back as sent. The thread is a daemon so that a job that never closes cannot keep the
        // test JVM alive.
        reader = thread(isDaemon = true) { sink.readBytes().let { printed.append(String(it, Charset.forName("windows-1252"))) } }
    }

    /** All a finished job sent (the reader ends when the job closes the socket). */
    fun received(): String {
        // Waits at most 10 seconds; if the socket is never closed, the buffer is returned as it
        // stands, empty until the reader has appended.
        reader.join(10_000)
        return printed.toString()
    }
}

/**
 * Each test starts from its own logged-in launch; the Bluetooth setup differs: a BondedPrinter, no
 * permissions at all, or a bound Sunmi service.
 */
class PrinterTest : AppTest() {
    /**
     * Waiting for Tema: makes sure the settings screen has composed before a test looks for its
     * texts.
     */
    private fun openSettings() {
        waitForText("Campeonatos")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Configurações da impressora").performScrollTo().performClick()
        waitForText("Tema:")
    }

    /**
     * Scrolls first because settings items can sit below the visible area; the text must match
     * exactly one node or onNodeWithText fails.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * ViewModelProvider returns the activity's existing AuthViewModel when there is one; the
     * factory with PrinterPreferences only matters if none was created yet.
     */
    private fun model(scenario: ActivityScenario<MainActivity>): AuthViewModel {
        lateinit var model: AuthViewModel
        scenario.onActivity { model = ViewModelProvider(it, AuthViewModelFactory(PrinterPreferences(it)))[AuthViewModel::class.java] }
        return model
    }

    @Test
    fun printerSettingsFindStoreAndTestTheBluetoothPrinter() {
        val printer = BondedPrinter(context)
        // An ordinary phone: no Positivo (xcheng) printer service to bind.
        shadowOf(context as Application).declareComponentUnbindable(ComponentName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService"))
        launchLoggedIn()
        openSettings()
        // With no built-in printer service bound, the screen is expected in BLE mode with no
        // printer stored yet.
        waitForText("MODO: BLE")
        compose.onNodeWithText("NÃO CONECTADO").assertExists()
        // Testing before a printer is chosen must only raise a toast.
        click("TESTAR IMPRESSORA")
        waitForToast("IMPRESSORA NÃO DEFINIDA")
        click("BUSCAR DISPOSITIVOS")
        waitForText(printer.mac)
        // Choosing the listed name stores the device; the toast and the DISPOSITIVO line confirm
        // it on screen, and loadPrinterName confirms it in storage below.
        click(printer.name)
        waitForToast("Impressora definida")
        waitForText("DISPOSITIVO: MPT-II")
        click("TESTAR IMPRESSORA")
        // Idles the main looper in 50 ms steps so posted work can run while the captured text is
        // polled, for up to 10 seconds.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); printer.printed.contains("IMPRESSORA CONECTADA") }
        // Read through a PrinterPreferences instance of its own, not through view model state.
        assertEquals("MPT-II", runBlocking { PrinterPreferences(context).loadPrinterName() })
        // The Bluetooth switch hands over to the system's Bluetooth settings (Android 13+).
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        // nextStartedActivity returns null once none is left, which ends the sequence, so every
        // activity started by the switch is collected.
        val started = generateSequence { shadowOf(context as Application).nextStartedActivity }.toList()
        assertTrue("$started", started.any { it.action == Settings.ACTION_BLUETOOTH_SETTINGS })
    }

    @Test
    fun withoutBluetoothPermissionTheScreenAsksForIt() {
        // No BondedPrinter here, so neither Bluetooth permission is granted.
        val scenario = launchLoggedIn()
        openSettings()
        waitForText("Permissão de Bluetooth necessária.")
        // lastRequestedPermission holds what the activity last asked the system for, which must
        // include BLUETOOTH_CONNECT.
        scenario.onActivity { assertTrue(Manifest.permission.BLUETOOTH_CONNECT in shadowOf(it).lastRequestedPermission.requestedPermissions) }
        // Granted in the system's dialog: the app resumes and the Bluetooth area shows.
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // Stepping down to STARTED and back to RESUMED is what closing the system dialog does; the
        // screen is expected to check the permission again on resume.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitForText("MODO:")
        compose.onNodeWithText("Permissão de Bluetooth necessária.").assertDoesNotExist()
    }

    @Test
    fun testPrintGoesToTheDetectedSunmiPrinter() {
        // Granted with no paired device, so the bound Sunmi service is the only printer there is.
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val sunmi = SunmiPrinterService()
        // Binding the Sunmi component is what the screen is expected to detect: ECHO mode, shown
        // as DEFINIDO without any choice.
        shadowOf(context as Application).setComponentNameAndServiceForBindService(InnerPrinterManager.PRINTER_SERVICE, sunmi)
        launchLoggedIn()
        openSettings()
        waitForText("MODO: ECHO")
        compose.onNodeWithText("DEFINIDO").assertExists()
        click("TESTAR IMPRESSORA")
        // The Sunmi stub records its output in printed, which is polled like the Bluetooth buffer.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); sunmi.printed.contains("IMPRESSORA CONECTADA") }
    }

    @Test
    fun preferencesRecolourAreStoredAndShapeTheNextStart() {
        val scenario = launchLoggedIn()
        openSettings()
        // The ICON inside the row that shows Verde opens the theme choice.
        compose.onNode(hasContentDescription("ICON") and hasAnyAncestor(hasText("Verde"))).performScrollTo().performClick()
        compose.onNodeWithText("Vermelho").performClick()
        waitForText("Vermelho")
        // Vermelho is expected as red600 and red500 with white for the other two colours, read
        // straight from the view model.
        assertEquals(ThemeColors(red600, red500, Color.White, Color.White), model(scenario).customTheme.value)
        // The initial page is changed in the same way, from Campeonatos to Jogos hoje.
        compose.onNode(hasContentDescription("ICON") and hasAnyAncestor(hasText("Campeonatos"))).performScrollTo().performClick()
        compose.onNodeWithText("Jogos hoje").performClick()
        // Each switch is toggled once from its starting state; the stored values below show badges
        // off, accent removal on, QR code on and logo off.
        listOf("EXIBIR ESCUDOS", "REMOVER ACENTOS", "IMPRIMIR QR CODE", "IMPRIMIR LOGOMARCA").forEach(::click)
        val preferences = PrinterPreferences(context)
        // Polls two stored values until they show the changes, then reads the others once.
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            runBlocking { preferences.loadPrintLogo() == false && preferences.loadInitPage() == "today" }
        }
        runBlocking {
            assertEquals("red", preferences.loadThemeKey())
            assertFalse(preferences.loadShowTeamBadges())
            assertTrue(preferences.loadRemoveAccents())
            assertTrue(preferences.loadPrintQrCode())
        }
        // What the printers read.
        assertTrue(PrinterText.removeAccents)
        // PrinterText and PrinterLogo are process-wide flags; ReceiptTest sets both back in its
        // @Before.
        assertFalse(PrinterLogo.isEnabled)
        // Closes the first activity so the next launch reads the stored preferences again.
        scenario.close()

        // The next start opens today's games grid, in red.
        val next = ActivityScenario.launch(MainActivity::class.java)
        // Casa is expected on today's games grid, so seeing it confirms the stored initial page
        // took effect.
        waitForText("Casa")
        // model(next) is the new activity's view model, filled from the stored preferences.
        assertEquals("red", model(next).themeKey.value)
        assertTrue(model(next).printQrCode.value)
    }
}
