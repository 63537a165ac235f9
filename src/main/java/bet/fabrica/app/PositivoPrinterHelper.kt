/*
 * Prints tickets, cash reports, draw results, regulation text and a test page on a printer reached
 * through a bound Android service in another package. Each public print method builds an explicit
 * Intent for that service and binds it. It does all its printing inside onServiceConnected: it
 * stores the binder in printerService, calls printerInit, sends styled lines through the private
 * helpers, feeds paper and unbinds in a finally block. The file-level maps hold the text styles
 * sent with each line, and the get functions hand out those same map instances. The private
 * helpers pass every string through PrinterText.sanitize and do nothing while printerService is
 * null.
 */
package bet.fabrica.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.IBinder
import android.util.Base64
import android.util.Log
import bet.fabrica.app.PrinterJava.formatDate
import bet.fabrica.app.PrinterJava.formatDateTimeMin
import bet.fabrica.app.state.BetAppSettings
import com.xcheng.printerservice.IPrinterCallback
import com.xcheng.printerservice.IPrinterService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Style maps sent with each styled line, keyed by attribute name with Int values. Across the maps,
 * align is 0 in every map named CENTER, 1 in this map and the LEFT maps, and 2 only in TALL_RIGHT.
 * This map styles the equals-sign divider lines.
 */
private val DOUBLELINE = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 26,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 1,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Has the largest text size of the maps (33) and styles only the dashed separators between ticket
 * sections.
 */
private val SINGLELINE_CENTER = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 33,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Differs from NORMAL_CENTER only in weight (0 instead of 1). Used for the connection test line
 * and the regulation text.
 */
private val NORMAL_BOLD_CENTER = hashMapOf(
    "key_attributes_weight" to 0,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 26,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val NORMAL_CENTER = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 26,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Has the smallest text size here (20) and is used only for the caption under the QR code.
 */
private val SMALL_CENTER = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 20,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val NORMAL_LEFT = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 26,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 1,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Styles most ticket and report lines. TALL_RIGHT differs from it only in align 2, and TALL_CENTER
 * only in align 0, so two-column rows pair a TALL_LEFT label with a TALL_RIGHT amount.
 */
private val TALL_LEFT = hashMapOf(
    "key_attributes_weight" to 2,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 1,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Has no weight or linespace keys, so only these five attributes are sent with it. Typeface 8
 * appears only here and in SAN_TALL_CENTER.
 */
private val SAN_TALL_LEFT = hashMapOf(
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 8,
    "key_attributes_align" to 1,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val TALL_RIGHT = hashMapOf(
    "key_attributes_weight" to 2,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 2,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Same values as TALL_CENTER except typeface 8.
 */
private val SAN_TALL_CENTER = hashMapOf(
    "key_attributes_weight" to 2,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 8,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val TALL_CENTER = hashMapOf(
    "key_attributes_weight" to 2,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Holds only alignment and the two margins, with no size, weight or typeface.
 */
private val CENTER = hashMapOf(
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Each getter returns the shared map instance itself, not a copy. A caller that puts a value into
 * it changes that style for every later line printed with the map, in this class too.
 */
fun getDOUBLELINE(): HashMap<String, Int> {
    return DOUBLELINE
}



fun getSINGLELINE_CENTER (): HashMap<String, Int> {
    return SINGLELINE_CENTER
}



fun getNORMAL_BOLD_CENTER (): HashMap<String, Int>{
    return NORMAL_BOLD_CENTER
}



fun getNORMAL_CENTER (): HashMap<String, Int>{
    return NORMAL_CENTER
}



fun getSMALL_CENTER (): HashMap<String, Int>{
    return SMALL_CENTER
}

fun getNORMAL_LEFT(): HashMap<String, Int>  {
    return NORMAL_LEFT
}

fun getTALL_LEFT(): HashMap<String, Int> {
    return TALL_LEFT
}

fun getSAN_TALL_LEFT () : HashMap<String, Int> {
    return SAN_TALL_LEFT
}

fun getTALL_RIGHT (): HashMap<String, Int> {
    return TALL_RIGHT
}

fun getSAN_TALL_CENTER (): HashMap<String, Int> {
    return SAN_TALL_CENTER
}

fun getTALL_CENTER (): HashMap<String, Int>{
    return TALL_CENTER
}

fun getCENTER (): HashMap<String, Int>{
    return CENTER
}

/**
 * Keeps the Context used to bind and unbind the printer service. Each public method returns as
 * soon as bindService is requested; the printing runs later in onServiceConnected on the main
 * thread. Every connection writes its own binder into printerService.
 */
class PositivoPrinterHelper(private val context: Context) {

    /**
     * Passed to printerInit by every print method. It only logs the error code and message or the
     * completion, and ignores the length progress reports.
     */
    private val printerCallback = object : IPrinterCallback.Stub() {
        override fun onException(code: Int, msg: String?) {
            Log.e("PositivoPrint", "Erro do serviço de impressão: $code - $msg")
        }

        override fun onComplete() {
            Log.d("PositivoPrint", "Impressão concluída")
        }

        override fun onLength(current: Long, total: Long) {
        }

        override fun onRealLength(realCurrent: Double, realTotal: Double) {
        }
    }
    /**
     * Set from the binder at the start of each onServiceConnected and cleared in
     * onServiceDisconnected. While it is null, the safe calls in every helper skip printing
     * without raising an error.
     */
    private var printerService: IPrinterService? = null
    private val callback = object : IPrinterCallback.Stub() {
        override fun onComplete() {
            Log.d("Printer", "Impressão concluída.")
        }

        override fun onRealLength(current: Double, total: Double) {

        }

        override fun onException(code: Int, msg: String?) {
            Log.e("Printer", "Erro na impressão: $code - $msg")
        }

        override fun onLength(current: Long, total: Long) {

        }
    }

    private fun printText(text: String, callback: IPrinterCallback?) {
        printerService?.printText(PrinterText.sanitize(text), callback)
    }

    /**
     * Every styled line goes through here. The text is sanitized first, and the attrs map is sent
     * as given, so callers pass the shared style maps above directly.
     */
    private fun printTextWithAttributes(text: String, attrs: HashMap<String, Int>, callback: IPrinterCallback?) {
        printerService?.printTextWithAttributes(PrinterText.sanitize(text), attrs, callback)
    }

    /**
     * Sends one row of cells. Callers pass one style map per cell in the same order, as a
     * TALL_LEFT label with a TALL_RIGHT amount, and each cell is sanitized separately.
     */
    private fun printColumnsTextWithAttributes(
        text: Array<String>,
        attrs: List<HashMap<String, Int>>,
        callback: IPrinterCallback?
    ) {
        printerService?.printColumnsTextWithAttributes(text.map(PrinterText::sanitize).toTypedArray(), attrs, callback)
    }

    /**
     * Picks text or image. With PrinterLogo disabled, it prints PrinterLogo.label(siteLabel) in
     * TALL_CENTER when the label is not blank and ignores logoContent. With it enabled, it ignores
     * siteLabel and prints the Base64 image, or nothing when logoContent is blank.
     */
    private fun printLogo(logoContent: String, siteLabel: String) {
        if (!PrinterLogo.isEnabled) {
            if (siteLabel.isNotBlank()) {
                printTextWithAttributes(PrinterLogo.label(siteLabel) + "\n", TALL_CENTER, null)
            }
            return
        }

        if (logoContent.isBlank()) {
            return
        }

        // Base64.decode throws IllegalArgumentException on malformed input. Nothing here catches
        // it, so it reaches the calling job's try block and that job stops before its header
        // lines, though the service is still unbound.
        val imageBytes = Base64.decode(logoContent, Base64.DEFAULT)
        // decodeByteArray returns null for bytes it cannot decode as an image; then no logo is
        // printed and the rest of the ticket continues.
        val bitmap: Bitmap? = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

        if (bitmap != null) {
            // The image is scaled to 384 pixels wide first, whatever its original width.
            printerService?.printBitmap(resizeBitmap(bitmap, 384), null)
        }
    }

    /**
     * Any exception from building or printing the QR bitmap is logged and swallowed, so a failed
     * QR code does not stop the rest of the ticket.
     */
    private fun printQrCode(content: String) {
        try {
            printerService?.printBitmap(PrinterQrCode.bitmap(content), null)
        } catch (exception: Exception) {
            Log.e("PositivoPrint", "Erro ao gerar o QR do bilhete: ${exception.message}")
        }
    }

    /**
     * Keeps the aspect ratio by scaling the height by the same factor as the width, truncated
     * toward zero. A 600x300 bitmap with targetWidth 384 gives scale 0.64 and a 384x192 result;
     * images narrower than the target are enlarged.
     */
    private fun resizeBitmap(bitmap: Bitmap, targetWidth: Int): Bitmap {
        val scale = targetWidth.toFloat() / bitmap.width
        val targetHeight = (bitmap.height * scale).toInt()
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    /**
     * Greedy word wrap. Each input line is split on single spaces, and words are appended while
     * the current length plus the word plus one separator fits columnWidth. A word that does not
     * fit starts a new output line and is never split, even when longer than the column.
     */
    private fun wrapTextToColumn(text: String, columnWidth: Int): List<String> {
        val lines = text.split("\n")
        val wrappedLines = mutableListOf<String>()
        for (line in lines) {
            // Splitting on one space turns double spaces into empty words, which keeps the
            // two-space joins the callers use. With width 25 and four-digit numbers, adding the
            // fifth number would need 23 + 4 + 1 = 28, so each line holds four numbers and ends
            // with one trailing space.
            val words = line.split(" ")
            var currentLine = ""
            val lineGroup: MutableList<String> = mutableListOf()
            for (word in words) {
                if (currentLine.length + word.length + 1 <= columnWidth) {
                    currentLine += (if (currentLine.isEmpty()) "" else " ") + word
                } else {
                    lineGroup.add(currentLine)
                    currentLine = word
                }
            }
            // The last partial line is kept only if it has text, so a line that was empty in the
            // input produces no output line.
            if (currentLine.isNotEmpty()) {
                lineGroup.add(currentLine)
            }
            wrappedLines.addAll(lineGroup)
        }
        return wrappedLines
    }

    /**
     * Prints a short connection test page between two divider lines. Like every public method
     * here, it binds the service by explicit package and class name, prints inside
     * onServiceConnected, and unbinds in finally whether printing finished or threw.
     */
    fun printReceipt() {
        val intent = Intent().apply {
            setClassName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService")
        }

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The wrapped binder goes into the shared field because the private helpers read
                // it from there rather than taking it as a parameter.
                printerService = IPrinterService.Stub.asInterface(service)

                try {
                    // Every job calls printerInit before any text and ends with printWrapPaper(4)
                    // after its last line.
                    printerService?.printerInit(printerCallback)
                    printTextWithAttributes("=========================\n", DOUBLELINE, null)
                    printTextWithAttributes("IMPRESSORA CONECTADA\n", NORMAL_BOLD_CENTER, null)
                    printTextWithAttributes("=========================\n", DOUBLELINE, null)
                    printerService?.printWrapPaper(4, null)
                    Log.d("PositivoPrint", "✅ Impressão realizada com sucesso")
                } catch (e: Exception) {
                    Log.e("PositivoPrint", "Erro ao imprimir: ${e.message}")
                } finally {
                    // Unbinding inside the callback makes each connection one-shot; the next print
                    // call binds again from scratch.
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // Runs when the connection is lost. Clearing the field turns later helper calls
                // into no-ops until a new bind sets it again.
                printerService = null
            }
        }

        try {
            // BIND_AUTO_CREATE starts the service if it is not running. A false return means it
            // could not be bound, so onServiceConnected never runs and nothing is printed.
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (!bound)
                Log.e("PositivoPrint", "❌ Falha ao conectar com a impressora")
        } catch (e: Exception) {
            Log.e("PositivoPrint", "❌ Erro ao tentar bindService: ${e.message}")
        }
    }

    /**
     * Prints the logo or site label, the current time and the regulation text as one block.
     */
    fun printRegulation(setting: AppSettings, regulation: String) {
        val intent = Intent().apply {
            setClassName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService")
        }

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                printerService = IPrinterService.Stub.asInterface(service)

                try {
                    printerService?.printerInit(printerCallback)

                    printLogo(setting.logo_printer_content, setting.site_label)

                    // The timestamp is taken when the service connects, not when printRegulation
                    // was called. It is formatted as dd/MM/yy HH:mm in the device locale.
                    val currentDateTime = SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).format(Date())

                    printTextWithAttributes("${currentDateTime}\n", TALL_LEFT, null)

                    printTextWithAttributes(regulation+"\n", NORMAL_BOLD_CENTER, null)
                    printerService?.printWrapPaper(4, null)
                    Log.d("PositivoPrint", "✅ Impressão realizada com sucesso")
                } catch (e: Exception) {
                    Log.e("PositivoPrint", "Erro ao imprimir: ${e.message}")
                } finally {
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                printerService = null
            }
        }
        try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (!bound)
                Log.e("PositivoPrint", "❌ Falha ao conectar com a impressora")
        } catch (e: Exception) {
            Log.e("PositivoPrint", "❌ Erro ao tentar bindService: ${e.message}")
        }
    }

    /**
     * Prints a cash summary for one cashier kind. The type "loto" selects the LOTERIA heading and
     * the six loto_ fields; any other value selects TRADICIONAL and the traditional_ fields.
     */
    fun printCashier(cashier: Cashier, type: String) {
        val intent = Intent().apply {
            setClassName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService")
        }

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                printerService = IPrinterService.Stub.asInterface(service)

                try {
                    printerService?.printerInit(printerCallback)
                    val kind = if(type == "loto") "LOTERIA" else "TRADICIONAL"
                    // The time is formatted the same way as in printRegulation and taken when the
                    // service connects.
                    val currentDateTime = SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).format(Date())
                    printTextWithAttributes("=========================\n", DOUBLELINE, null)
                    printTextWithAttributes("CAIXA: ${kind.uppercase(Locale.getDefault())}\n", TALL_LEFT, null)
                    printTextWithAttributes("PONTO: ${cashier.username}\n", TALL_LEFT, null)
                    printTextWithAttributes("${currentDateTime}\n\n", TALL_LEFT, null)

                    if(type == "loto") {
                        // Each row is a label cell and an amount cell. The amount goes through
                        // toFloat and formatCurrency and is printed with TALL_LEFT and TALL_RIGHT.
                        printColumnsTextWithAttributes(
                            arrayOf("Entrada", "R$ ${cashier.loto_entries.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Em aberto", "R$ ${cashier.loto_opened_entries.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Saida", "R$ ${cashier.loto_outputs.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Comissao", "R$ ${cashier.loto_commission.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Lancamento", "R$ ${cashier.loto_releases.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Total", "R$ ${cashier.loto_total.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )
                    } else {
                        // Same six rows in the same order as the loto branch, read from the
                        // traditional_ fields.
                        printColumnsTextWithAttributes(
                            arrayOf("Entrada", "R$ ${cashier.traditional_entries.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Em aberto", "R$ ${cashier.traditional_opened_entries.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Saida", "R$ ${cashier.traditional_outputs.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Comissao", "R$ ${cashier.traditional_commission.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Lancamento", "R$ ${cashier.traditional_releases.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )

                        printColumnsTextWithAttributes(
                            arrayOf("Total", "R$ ${cashier.traditional_total.toFloat().formatCurrency()}"),
                            listOf(TALL_LEFT, TALL_RIGHT), null
                        )
                    }
                    printerService?.printWrapPaper(4, null)
                    Log.d("PositivoPrint", "✅ Impressão realizada com sucesso")
                } catch (e: Exception) {
                    Log.e("PositivoPrint", "Erro ao imprimir: ${e.message}")
                } finally {
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                printerService = null
            }
        }
        try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (!bound)
                Log.e("PositivoPrint", "❌ Falha ao conectar com a impressora")
        } catch (e: Exception) {
            Log.e("PositivoPrint", "❌ Erro ao tentar bindService: ${e.message}")
        }
    }

    /**
     * Prints a cash report for a date range. Header lines show option, username and the from and
     * to display strings, followed by five amount rows; unlike printCashier, there is no Em aberto
     * row and no print timestamp.
     */
    fun printCashierPeriod(cashier: CashierReportResponse) {
        val intent = Intent().apply {
            setClassName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService")
        }

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                printerService = IPrinterService.Stub.asInterface(service)

                try {
                    printerService?.printerInit(printerCallback)

                    printTextWithAttributes("=========================\n", DOUBLELINE, null)
                    // The option and the display strings are printed as received, without
                    // formatting here.
                    printTextWithAttributes("CAIXA: ${cashier.option}\n", TALL_LEFT, null)
                    printTextWithAttributes("PONTO: ${cashier.username}\n", TALL_LEFT, null)
                    printTextWithAttributes("DE: ${cashier.from_display}\n", TALL_LEFT, null)
                    printTextWithAttributes("ATE: ${cashier.to_display}\n", TALL_LEFT, null)

                    printColumnsTextWithAttributes(
                        arrayOf("Entrada", "R$ ${cashier.entries.toFloat().formatCurrency()}"),
                        listOf(TALL_LEFT, TALL_RIGHT), null
                    )

                    printColumnsTextWithAttributes(
                        arrayOf("Saida", "R$ ${cashier.outputs.toFloat().formatCurrency()}"),
                        listOf(TALL_LEFT, TALL_RIGHT), null
                    )

                    printColumnsTextWithAttributes(
                        arrayOf("Comissao", "R$ ${cashier.comission.toFloat().formatCurrency()}"),
                        listOf(TALL_LEFT, TALL_RIGHT), null
                    )

                    printColumnsTextWithAttributes(
                        arrayOf("Lancamento", "R$ ${cashier.release.toFloat().formatCurrency()}"),
                        listOf(TALL_LEFT, TALL_RIGHT), null
                    )

                    printColumnsTextWithAttributes(
                        arrayOf("Total", "R$ ${cashier.total.toFloat().formatCurrency()}"),
                        listOf(TALL_LEFT, TALL_RIGHT), null
                    )

                    printerService?.printWrapPaper(4, null)
                    Log.d("PositivoPrint", "✅ Impressão realizada com sucesso")
                } catch (e: Exception) {
                    Log.e("PositivoPrint", "Erro ao imprimir: ${e.message}")
                } finally {
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                printerService = null
            }
        }
        try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (!bound)
                Log.e("PositivoPrint", "❌ Falha ao conectar com a impressora")
        } catch (e: Exception) {
            Log.e("PositivoPrint", "❌ Erro ao tentar bindService: ${e.message}")
        }
    }

    /**
     * Prints one draw result: the label in upper case, an optional subtitle, and item lines only
     * when modality is traditional.
     */
    fun printResult(result: ResultItem) {
        val intent = Intent().apply {
            setClassName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService")
        }

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                printerService = IPrinterService.Stub.asInterface(service)

                try {
                    printerService?.printerInit(printerCallback)

                    printTextWithAttributes("=========================\n", DOUBLELINE, null)
                    printTextWithAttributes("${result.label.uppercase(Locale.getDefault())}\n", TALL_CENTER, null)

                    // Subtitles of two characters or fewer are skipped.
                    if(result.subtitle.length > 2) {
                        printTextWithAttributes("${result.subtitle}\n", NORMAL_CENTER, null)
                    }

                    // Any other modality prints only the header lines before the paper feed.
                    if(result.modality == "traditional") {
                        for (item in result.items) {
                            // Each item line shows the position, the result and, after a dash, the
                            // detail.
                            printTextWithAttributes("${item.position} ${item.result} - ${item.detail}\n", TALL_LEFT, null)
                        }
                    }

                    printerService?.printWrapPaper(4, null)
                    Log.d("PositivoPrint", "✅ Impressão realizada com sucesso")
                } catch (e: Exception) {
                    Log.e("PositivoPrint", "Erro ao imprimir: ${e.message}")
                } finally {
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                printerService = null
            }
        }
        try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (!bound)
                Log.e("PositivoPrint", "❌ Falha ao conectar com a impressora")
        } catch (e: Exception) {
            Log.e("PositivoPrint", "❌ Erro ao tentar bindService: ${e.message}")
        }
    }

    /**
     * Prints a traditional ticket. It shows the logo, issue time, seller and client, a TRADICIONAL
     * heading, one block per bet, an optional gift number, the total and the traditional footer.
     */
    fun printJbTicket(ticket: JbTicket, setting: AppSettings) {
       val intent = Intent().apply {
           setClassName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService")
       }

       val connection = object : ServiceConnection {
           override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
               printerService = IPrinterService.Stub.asInterface(service)

               // Prints one bet block: a dashed separator, the lottery, the formatted date with
               // extraction, the market, the wrapped numbers and a closing amount line.
               fun printBetDetail(item: JbTicketHunch) {
                   // Numbers are joined with two spaces and wrapped at 25 characters, so
                   // four-digit numbers come out four per line, as traced at wrapTextToColumn.
                   val hunches = wrapTextToColumn(item.hunches.joinToString("  "), 25)
                   printTextWithAttributes("----------------------------------\n", SINGLELINE_CENTER, null)
                   printTextWithAttributes("${item.lottery.uppercase()}\n", TALL_LEFT, null)
                   printTextWithAttributes("${formatDate(item.date)} ${item.extraction}\n", TALL_LEFT, null)
                   printTextWithAttributes("${item.market.uppercase()}\n", TALL_LEFT, null)
                   for (hunch in hunches) {
                       printTextWithAttributes("${hunch}\n", TALL_LEFT, null)
                   }
                   // The closing line shows awards, then the unit amount and the bet amount, both
                   // through toFloat and formatCurrency.
                   printTextWithAttributes("${item.awards} a ${item.unit_amount.toFloat().formatCurrency()} = ${item.bet_amount.toFloat().formatCurrency()}\n", TALL_LEFT, null)
               }
               try {
                   printerService?.printerInit(printerCallback)
                   printLogo(setting.logo_printer_content, setting.site_label)
                   printTextWithAttributes("EMITIDO: ${formatDateTimeMin(ticket.created_at)}\n", TALL_LEFT, null)
                   printTextWithAttributes("PONTO  : ${ticket.seller_name}\n", TALL_LEFT, null)
                   printTextWithAttributes("CLIENTE: ${ticket.client_name}\n", TALL_LEFT, null)
                   printTextWithAttributes("=========================\n", DOUBLELINE, null)
                   printTextWithAttributes("TRADICIONAL\n", TALL_CENTER, null)
                   for(bet in ticket.hunches) {
                       printBetDetail(bet)
                   }
                   // isNullOrBlank allows gift_number to be null; the gift block is printed only
                   // when it has text.
                   if (!ticket.gift_number.isNullOrBlank()) {
                       printTextWithAttributes("----------------------------------\n", SINGLELINE_CENTER, null)
                       printTextWithAttributes("MILHAR BRINDE 1/1\n", TALL_LEFT, null)
                       printTextWithAttributes("${ticket.gift_number}\n", TALL_LEFT, null)
                   }
                   printTextWithAttributes("----------------------------------\n", SINGLELINE_CENTER, null)
                   printTextWithAttributes("TOTAL: R$ ${ticket.bet_amount.toFloat().formatCurrency()}\n", TALL_LEFT, null)
                   // Traditional tickets use traditional_footer, while loto tickets use
                   // loto_footer; either is printed only when not blank.
                   if(setting.traditional_footer.isNotBlank()) {
                       printTextWithAttributes("${setting.traditional_footer}\n", NORMAL_CENTER, null)
                   }
                   printerService?.printWrapPaper(4, null)
                   Log.d("PositivoPrint", "✅ Impressão realizada com sucesso")
               } catch (e: Exception) {
                   Log.e("PositivoPrint", "Erro ao imprimir: ${e.message}")
               } finally {
                   context.unbindService(this)
               }
           }

           override fun onServiceDisconnected(name: ComponentName?) {
               printerService = null
           }
       }
       try {
           val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
           if (!bound)
               Log.e("PositivoPrint", "❌ Falha ao conectar com a impressora")
       } catch (e: Exception) {
           Log.e("PositivoPrint", "❌ Erro ao tentar bindService: ${e.message}")
       }
    }

    /**
     * Prints a sports betting ticket using BetAppSettings instead of AppSettings. withQrCode
     * defaults to false, so the QR block appears only when a caller asks for it.
     */
    fun printBetTicket(
        ticket: BetTicket,
        setting: BetAppSettings,
        withQrCode: Boolean = false
    ) {
        val intent = Intent().apply {
            setClassName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService")
        }

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                printerService = IPrinterService.Stub.asInterface(service)

                try {
                    printerService?.printerInit(printerCallback)
                    printLogo(setting.logo_printer_content, setting.site_label)
                    // Date, seller and client are printed as received, with no formatting here.
                    printTextWithAttributes("DATA: ${ticket.human_created_at}\n", TALL_LEFT, null)
                    printTextWithAttributes("PONTO: ${ticket.vendedor}\n", TALL_LEFT, null)
                    printTextWithAttributes("CLIENTE: ${ticket.cliente}\n", TALL_LEFT, null)
                    printTextWithAttributes("=========================\n", DOUBLELINE, null)
                    // Each entry gets its own block. A builder entry lists every market and option
                    // pair and derives one combined situation; any other entry prints its own
                    // market, option, price and status.
                    for(hunch in ticket.hunches) {
                        printTextWithAttributes("----------------------------------\n", SINGLELINE_CENTER, null)
                        printTextWithAttributes("${hunch.sport} - ${hunch.human_datetime}\n", TALL_LEFT, null)
                        printTextWithAttributes("${hunch.league}\n", TALL_LEFT, null)
                        printTextWithAttributes("${hunch.home} x ${hunch.away}\n", TALL_LEFT, null)
                        if(hunch.bet_mode == "builder") {
                            printTextWithAttributes("BET BUILDER\n", TALL_LEFT, null)
                            hunch.selections?.forEach {
                                printTextWithAttributes("M: ${it.market}\n", TALL_LEFT, null)
                                printTextWithAttributes("O: ${it.option}\n", TALL_LEFT, null)
                            }
                            printTextWithAttributes("Cotacao combinada: ${hunch.price}\n", TALL_LEFT, null)
                            // The checks run in order. Any Perdeu gives PERDEU; otherwise any
                            // Aberto gives ABERTO; otherwise a null list, or any status other than
                            // Encerrado, gives GANHOU. Only an empty list or all-Encerrado
                            // statuses give ENCERRADO. For example, statuses Ganhou and Encerrado
                            // give GANHOU, and comparisons ignore case.
                            val situation = when {
                                hunch.selections?.any { it.status.equals("Perdeu", ignoreCase = true) } == true -> "PERDEU"
                                hunch.selections?.any { it.status.equals("Aberto", ignoreCase = true) } == true -> "ABERTO"
                                hunch.selections == null -> "GANHOU"
                                // The !! cannot throw here because the branch before it already
                                // handles the null list.
                                hunch.selections!!.any { !it.status.equals("Encerrado", ignoreCase = true) } -> "GANHOU"
                                else -> "ENCERRADO"
                            }
                            printTextWithAttributes("SITUACAO --- $situation\n", TALL_LEFT, null)
                        } else {
                            // A null market or option prints as an empty string.
                            printTextWithAttributes("${(hunch.market ?: "").uppercase()}\n", TALL_LEFT, null)
                            printTextWithAttributes("${hunch.option ?: ""} - ${hunch.price}\n", TALL_LEFT, null)
                            printTextWithAttributes("SITUACAO --- ${hunch.status}\n", TALL_LEFT, null)
                        }
                    }
                    printTextWithAttributes("----------------------------------\n", SINGLELINE_CENTER, null)
                    // These totals are printed as received, without the toFloat and formatCurrency
                    // step the lottery tickets use.
                    printTextWithAttributes("Qtd. jogos: ${ticket.total_palpites}\n", TALL_LEFT, null)
                    printTextWithAttributes("Cotacao: ${ticket.cotacao}\n", TALL_LEFT, null)
                    printTextWithAttributes("Apostado: ${ticket.valor_apostado}\n", TALL_LEFT, null)
                    printTextWithAttributes("Pos. ganho: ${ticket.retorno_possivel}\n", TALL_LEFT, null)
                    // The seller payment line appears only when seller_pay is true.
                    if(ticket.seller_pay) {
                        printTextWithAttributes("Camb. paga: ${ticket.seller_pay_amount}\n", TALL_LEFT, null)
                    }
                    printTextWithAttributes("----------------------------------\n", SINGLELINE_CENTER, null)
                    printTextWithAttributes("BILHETE: ${ticket.cupom}\n", TALL_LEFT, null)

                    // The QR block needs both the flag and a non-blank ticket_url and sits between
                    // two printWrapPaper(1) calls. If the QR fails, its caption still prints.
                    if (withQrCode && ticket.ticket_url.isNotBlank()) {
                        printerService?.printWrapPaper(1, null)
                        printQrCode(ticket.ticket_url)
                        printTextWithAttributes("Acompanhamento em tempo real\n", SMALL_CENTER, null)
                        printerService?.printWrapPaper(1, null)
                    }

                    if(setting.footer.isNotBlank()) {
                        printTextWithAttributes("${setting.footer}\n", NORMAL_CENTER, null)
                    }
                    printerService?.printWrapPaper(4, null)
                    Log.d("PositivoPrint", "✅ Impressão realizada com sucesso")
                } catch (e: Exception) {
                    Log.e("PositivoPrint", "Erro ao imprimir: ${e.message}")
                } finally {
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                printerService = null
            }
        }
        try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (!bound)
                Log.e("PositivoPrint", "❌ Falha ao conectar com a impressora")
        } catch (e: Exception) {
            Log.e("PositivoPrint", "❌ Erro ao tentar bindService: ${e.message}")
        }
    }

    /**
     * Prints a lottery ticket: header lines, the lottery name, one block per bet, the total and
     * the loto footer.
     */
    fun printLotoTicket(ticket: LotoTicket, setting: AppSettings) {
        val intent = Intent().apply {
            setClassName("com.xcheng.printerservice", "com.xcheng.printerservice.PrinterService")
        }

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                printerService = IPrinterService.Stub.asInterface(service)

                try {
                    printerService?.printerInit(printerCallback)
                    printLogo(setting.logo_printer_content, setting.site_label)
                    printTextWithAttributes("EMITIDO: ${formatDateTimeMin(ticket.created_at)}\n", TALL_LEFT, null)
                    printTextWithAttributes("PONTO  : ${ticket.seller_name}\n", TALL_LEFT, null)
                    printTextWithAttributes("CLIENTE: ${ticket.client_name}\n", TALL_LEFT, null)
                    printTextWithAttributes("=========================\n", DOUBLELINE, null)
                    printTextWithAttributes("${ticket.lottery}\n", TALL_CENTER, null)
                    for(bet in ticket.hunches) {
                        printTextWithAttributes("----------------------------------\n", SINGLELINE_CENTER, null)
                        // Bets with loto_id 2p500 print only the extraction time; all others print
                        // the contest number before it.
                        if(bet.loto_id == "2p500") {
                            printTextWithAttributes("EXTRACAO: ${formatDateTimeMin(bet.contest_datetime)}\n", TALL_LEFT, null)
                        } else {
                            printTextWithAttributes("CONCURSO: ${bet.contest}\n", TALL_LEFT, null)
                            printTextWithAttributes("EXTRACAO: ${formatDateTimeMin(bet.contest_datetime)}\n", TALL_LEFT, null)
                        }
                        // The black and red layout reads selections[0] and selections[1], so it
                        // needs at least two entries. With fewer, the IndexOutOfBoundsException
                        // reaches the catch below, the rest of the ticket is not printed, and the
                        // service is still unbound.
                        if(bet.use_black_red) {
                            printTextWithAttributes("PRETA   : ${bet.selections[0]}\n", TALL_LEFT, null)
                            printTextWithAttributes("VERMELHA: ${bet.selections[1]}\n", TALL_LEFT, null)
                            printTextWithAttributes("VALOR   : R$ ${bet.bet_amount.toFloat().formatCurrency()}\n", TALL_LEFT, null)
                        } else {
                            // Other bets wrap at 28 characters. With two-digit numbers joined by
                            // two spaces, the line reaches 27 characters after seven numbers plus
                            // the next empty word, and 27 + 2 + 1 = 30 forces a break, so each
                            // line holds seven numbers.
                            val hunches = wrapTextToColumn(bet.selections.joinToString("  "), 28)
                            for (hunch in hunches) {
                                printTextWithAttributes("${hunch}\n", TALL_LEFT, null)
                            }
                            printTextWithAttributes("VALOR: R$ ${bet.bet_amount.toFloat().formatCurrency()}\n", TALL_LEFT, null)
                        }
                    }
                    printTextWithAttributes("----------------------------------\n", SINGLELINE_CENTER, null)
                    printTextWithAttributes("TOTAL: R$ ${ticket.bet_amount.toFloat().formatCurrency()}\n", TALL_LEFT, null)
                    if(setting.loto_footer.isNotBlank()) {
                        printTextWithAttributes("${setting.loto_footer}\n", NORMAL_CENTER, null)
                    }
                    printerService?.printWrapPaper(4, null)
                    Log.d("PositivoPrint", "✅ Impressão realizada com sucesso")
                } catch (e: Exception) {
                    Log.e("PositivoPrint", "Erro ao imprimir: ${e.message}")
                } finally {
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                printerService = null
            }
        }
        try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (!bound)
                Log.e("PositivoPrint", "❌ Falha ao conectar com a impressora")
        } catch (e: Exception) {
            Log.e("PositivoPrint", "❌ Erro ao tentar bindService: ${e.message}")
        }
    }
}
