/*
 * Checks what the three printer back-ends produce for receipts built from the stub server's data.
 * PrinterJava writes ESC/POS over the shadowed Bluetooth socket of a BondedPrinter, while
 * SunmiPrinter and PositivoPrinterHelper call bound recording services. The data comes from lazy
 * properties that call the API at most once per test instance and fail the test on a missing body.
 * @Before sets the process-wide PrinterText and PrinterLogo flags back and pairs a new printer.
 * escPos then runs one job at a time, each on a new socket that it waits to see closed.
 */
package bet.fabrica.app

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService
import com.xcheng.printerservice.RecordingPrinterService
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The printouts of the three back-ends, with the seed's data as the stub serves it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptTest : AppTest() {
    /**
     * A getter, so each use reads RetrofitClient.apiService as it is at that moment.
     */
    private val api get() = RetrofitClient.apiService
    private val token by lazy { apiToken() }
    /**
     * !! fails the test if the stub returns no body.
     */
    private val settings by lazy { runBlocking { api.getSettings(token, OPERATOR).body()!! } }
    private val regulation by lazy { runBlocking { api.getRegulation(token, OPERATOR).body()!!.content!! } }
    /**
     * single() throws unless the stub has exactly one traditional result for today.
     */
    private val result by lazy { runBlocking { api.getResults(token, OPERATOR, ResultSearchRequest("traditional", LocalDate.now().toString())).body()!!.single() } }
    private val report by lazy { runBlocking { api.getCashierReport(token, OPERATOR, CashierReportRequest("Todos", LocalDate.now().minusDays(3).toString(), "bets", LocalDate.now().toString())).body()!! } }

    private lateinit var printer: BondedPrinter
    /**
     * One PrinterJava for the whole test, addressed by MAC for each job.
     */
    private val bluetooth = PrinterJava()

    @Before
    fun bluetoothPrinter() {
        // Evaluated for its effect alone, before any of the lazy API properties is used.
        server
        // Both flags are global and other tests change them; each test here starts with accents
        // kept and the logo enabled.
        PrinterText.removeAccents = false
        PrinterLogo.isEnabled = true
        // A new BondedPrinter for each test, so no reader thread or buffer carries over.
        printer = BondedPrinter(context)
    }

    /** Runs one job on the Bluetooth printer and returns what reached it. */
    private fun escPos(job: PrinterJava.(String) -> Boolean): String {
        // A new socket and an empty buffer first; the job must return true, then received() waits
        // for the socket to close.
        printer.nextJob()
        // job runs with bluetooth as its receiver and the printer's MAC as its String argument.
        assertTrue(bluetooth.job(printer.mac))
        return printer.received()
    }

    /** The host's printer service behind that component (each its own, both bound at once). */
    private fun bind(component: ComponentName, service: android.os.IBinder) = shadowOf(context as android.app.Application)
        .setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, service)

    /**
     * Runs the work posted to the main looper, such as service connection callbacks, before
     * printing and before results are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun printoutsReachTheBluetoothPrinterAsEscPos() = runBlocking {
        // Looks tickets up by the code BT4Q9Z and expects exactly one.
        val bet = api.getTickets(token, OPERATOR, TicketSearchRequest("all", "", "", "BT4Q9Z")).body()!!.single()
        val betTicket = api.getBetTicket(token, OPERATOR, bet.id.toString()).body()!!
        val betSettings = api.getBetsSettings(token, OPERATOR).body()!!
        // The seed's tickets in order: BT4Q9Z, JB4821, LT7755.
        val jb = api.getJbTicket(token, OPERATOR, LotoShowTicket(bet.id + 1)).body()!!
        val loto = api.getLotoTicket(token, OPERATOR, LotoShowTicket(bet.id + 2)).body()!!
        val cashier = api.loadBetsCashier(token, OPERATOR).body()!!

        // false asks for no QR code; qrCodeFollowsTicketsOnlyWhenAsked covers the true case.
        val ticket = escPos { printBetTicket(it, betTicket, betSettings, false) }
        // ESC @ (initialise), then ESC t 16 (windows-1252) before the text.
        assertTrue(ticket.startsWith("\u001B@\u001Bt\u0010"))
        assertTrue(ticket, ticket.contains("BT4Q9Z") && ticket.contains("Flamengo"))
        assertTrue(escPos { printJbTicket(it, jb, settings) }.contains("JB4821"))
        assertTrue(escPos { printLotoTicket(it, loto, settings) }.contains("LT7755"))
        // The ticket count prints as a number, not as money.
        escPos { printCashier(it, cashier) }.let { assertTrue(it, it.contains("CAIXA: APOSTA ESPORTIVA") && it.contains("Bilhetes..:       ${cashier.quantity}")) }
        // The period report shows the count in the same padded layout as the cashier.
        escPos { printCashierPeriod(it, report) }.let { assertTrue(it, it.contains("RELATORIO: bets") && it.contains("Bilhetes..:       ${report.quantity}")) }
        // A whole result line containing º, which only matches if the decoding agrees with what
        // was sent.
        assertTrue(escPos { printResult(it, result, settings) }.contains("1º 4821 - Grupo 06 - Cabra"))
        assertTrue(escPos { printRegulation(it, regulation, settings) }.contains("REGULAMENTO"))
        // Another address than the paired printer's: nothing to connect to.
        assertFalse(bluetooth.printReceipt("66:55:44:33:22:11"))
    }

    @Test
    fun sunmiAndPositivoPrintTheSameReceiptsWhenBound() {
        val sunmi = SunmiPrinterService()
        bind(InnerPrinterManager.PRINTER_SERVICE, sunmi)
        val positivo = RecordingPrinterService()
        bind(ComponentName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService"), positivo)

        // idle() lets the service connection arrive before the first print.
        val sunmiPrinter = SunmiPrinter(context)
        idle()
        sunmiPrinter.printResult(result)
        sunmiPrinter.printRegulation(settings, regulation)
        sunmiPrinter.printCashierPeriod(report)
        val positivoPrinter = PositivoPrinterHelper(context)
        positivoPrinter.printResult(result)
        positivoPrinter.printRegulation(settings, regulation)
        positivoPrinter.printCashierPeriod(report)
        // Runs whatever the two helpers left queued on the main looper before the recordings are
        // read.
        idle()

        // Both recordings must hold the same three markers: a result line, the regulation title
        // and the report's from_display.
        listOf(sunmi.printed, positivo.printed).forEach { printed ->
            assertTrue("$printed", printed.contains("1º 4821 - Grupo 06 - Cabra"))
            assertTrue("$printed", printed.contains("REGULAMENTO"))
            assertTrue("$printed", printed.contains(report.from_display))
        }
    }

    @Test
    fun receiptsWrapToThePapersColumns() {
        // Newlines become spaces, so joining the wrapped lines with single spaces must give the
        // text back exactly.
        val text = regulation.replace("\n", " ")
        // 32 columns is the paper width these checks assume.
        val lines = PrinterJava.wrapText(text, 32)
        assertTrue(lines.size > 1 && lines.all { it.length <= 32 })
        assertEquals(text, lines.joinToString(" "))
        // A word is never cut: one wider than the paper keeps its own line.
        assertTrue("x".repeat(40) in PrinterJava.wrapText("x".repeat(40) + " fim", 32))

        val sunmi = SunmiPrinterService()
        bind(InnerPrinterManager.PRINTER_SERVICE, sunmi)
        // The Sunmi path wraps the same way: every printed line fits 32 columns, and a regulation
        // sentence breaks between words.
        SunmiPrinter(context).also { idle() }.printRegulation(settings, regulation)
        val printedLines = sunmi.printed.lines()
        assertTrue(printedLines.all { it.length <= 32 })
        assertTrue(printedLines.contains("3. Prêmios são pagos em até 90"))
    }

    @Test
    fun accentsAreRemovedOnlyWhenSwitchedOn() {
        // Off, as set in @Before: sanitize leaves accents alone.
        assertEquals("PT Manhã", PrinterText.sanitize("PT Manhã"))
        assertTrue(escPos { printResult(it, result, settings) }.contains("PT Manhã"))
        PrinterText.removeAccents = true
        assertEquals("Premios sao pagos ate Jacare, cedilha c", PrinterText.sanitize("Prêmios são pagos até Jacaré, cedilha ç"))
        // null gives an empty string rather than an exception.
        assertEquals("", PrinterText.sanitize(null))
        val printed = escPos { printResult(it, result, settings) }
        // The ESC/POS output follows the flag as well.
        assertTrue(printed, printed.contains("PT Manha") && !printed.contains("Manhã"))
    }

    @Test
    fun logoSwitchPrintsTheImageOrTheSiteLabel() {
        // A 96×48 all-black PNG, encoded in Base64 as the settings' printer logo.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLACK) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val withLogo = settings.copy(logo_printer_content = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
        // GS v 0: the raster image command.
        val image = escPos { printRegulation(it, regulation, withLogo) }
        // With the logo on, the image takes the place of the FABRICA BET text.
        assertTrue(image.contains("\u001Dv0") && !image.contains("FABRICA BET"))
        PrinterLogo.isEnabled = false
        val label = escPos { printRegulation(it, regulation, withLogo) }
        // With it off, the text prints instead and no raster command appears.
        assertTrue(label.contains("FABRICA BET") && !label.contains("\u001Dv0"))
    }

    @Test
    fun qrCodeFollowsTicketsOnlyWhenAsked() = runBlocking {
        PrinterLogo.isEnabled = false // the QR code is then the receipt's only image
        val bet = api.getTickets(token, OPERATOR, TicketSearchRequest("all", "", "", "BT4Q9Z")).body()!!.single()
        val ticket = api.getBetTicket(token, OPERATOR, bet.id.toString()).body()!!
        val betSettings = api.getBetsSettings(token, OPERATOR).body()!!
        // true asks for the QR code, expected as a raster image together with its caption.
        val withQr = escPos { printBetTicket(it, ticket, betSettings, true) }
        assertTrue(withQr.contains("\u001Dv0") && withQr.contains("Acompanhamento em tempo real"))
        val without = escPos { printBetTicket(it, ticket, betSettings, false) }
        assertFalse(without.contains("\u001Dv0") || without.contains("Acompanhamento"))

        val sunmi = SunmiPrinterService()
        bind(InnerPrinterManager.PRINTER_SERVICE, sunmi)
        // With withQrCode on, the Sunmi path must hand over exactly one bitmap.
        SunmiPrinter(context).also { idle() }.printBetPule(ticket, betSettings, withQrCode = true)
        assertEquals(1, sunmi.bitmaps.size)
    }
}
