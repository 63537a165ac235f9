/*
 * Drives a device's built-in receipt printer through a SunmiPrinterService to print test slips,
 * cashier summaries, draw results, regulation text and three kinds of bet tickets. Construction
 * starts an asynchronous service binding, and printerCallback later stores the connected service
 * in printerService, which every print path reads through safe calls. Each public print method
 * follows the same sequence: open the printer buffer, optionally print a logo or site label via
 * printLogo, emit text with size, alignment and style changes, then commit the buffer. Text passes
 * through printText for sanitizing, and long free text is split by wrapTextToColumn into lines of
 * at most 32 characters, matching the 32-character separator rules. Failures are caught and
 * logged; most methods report them as a false result.
 */
package bet.fabrica.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log

import bet.fabrica.app.PrinterJava.formatDate
import bet.fabrica.app.PrinterJava.formatDateTimeMin
import bet.fabrica.app.state.BetAppSettings

import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.InnerResultCallback
import com.sunmi.peripheral.printer.SunmiPrinterService

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One instance holds one binding: unbind passes the same printerCallback object that bind
 * registered, so binding and release have to go through the same SunmiPrinter.
 */
class SunmiPrinter(private val context: Context) {
    /**
     * Null from construction until onConnected fires, and again after onDisconnected; every
     * printer call in this class uses a safe call on it, so while it is null those calls do
     * nothing.
     */
    private var printerService: SunmiPrinterService? = null
    private var isBound = false

    /**
     * The service reports connection changes through these overrides rather than through the
     * return of bindService, so the connected service only becomes usable once onConnected has
     * stored it.
     */
    private val printerCallback = object : InnerPrinterCallback() {
        override fun onConnected(service: SunmiPrinterService) {
            printerService = service
            isBound = true
            Log.d("SunmiPrinter", "Serviço conectado")
        }

        override fun onDisconnected() {
            printerService = null
            isBound = false
            Log.d("SunmiPrinter", "Serviço desconectado")
        }
    }

    /**
     * Binding is asynchronous, so a print requested right after construction can still find
     * printerService null and silently produce nothing.
     */
    init {
        bind()
    }

    private fun bind() {
        try {
            InnerPrinterManager.getInstance().bindService(context, printerCallback)
        } catch (e: Exception) {
            // A failed bind is only logged; printerService then stays null and every later print
            // becomes a no-op.
            Log.e("SunmiPrinter", "Erro ao conectar: ${e.message}")
        }
    }

    /**
     * Releases the binding made at construction, also when onConnected never fired or
     * onDisconnected cleared isBound.
     */
    fun unbind() {
        InnerPrinterManager.getInstance().unBindService(context, printerCallback)
        isBound = false
    }

    private fun printText(text: String, callback: InnerResultCallback? = null) {
        // All text output funnels through here so PrinterText.sanitize applies to every printed
        // string; with no connected service the text is dropped and the callback is never invoked.
        printerService?.printText(PrinterText.sanitize(text), callback)
    }

    private fun printLogo(logoContent: String, siteLabel: String) {
        // With the logo feature off, the site label is printed as a centred text header instead,
        // and nothing at all is printed when the label is blank; alignment and style are reset
        // afterwards so the ticket body starts from the state the callers expect.
        if (!PrinterLogo.isEnabled) {
            if (siteLabel.isNotBlank()) {
                printerService?.setAlignment(1, null)
                printerService?.setFontSize(32f, null)
                printerService?.setPrinterStyle(1, 1)
                printText("${PrinterLogo.label(siteLabel)}\n")
                printerService?.setPrinterStyle(1, 0)
                printerService?.setAlignment(0, null)
                printerService?.lineWrap(1, null)
            }
            return
        }

        // An enabled logo with blank content prints nothing and adds no spacing line.
        if (logoContent.isBlank()) return

        // Invalid Base64 throws inside runCatching, and bytes that are not an image make
        // decodeByteArray return null; both cases skip the logo quietly instead of aborting the
        // whole ticket.
        val bitmap = runCatching {
            val bytes = Base64.decode(logoContent, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull() ?: return

        // The bitmap is scaled to 384 pixels wide before printing, whatever its source size.
        printerService?.printBitmap(resizeBitmap(bitmap, 384), null)
        printerService?.lineWrap(1, null)
    }

    private fun resizeBitmap(bitmap: Bitmap, targetWidth: Int): Bitmap {
        // Height keeps the aspect ratio: an 800x200 image gives ratio 0.48 and height 96,
        // truncated by toInt, so the result is 384x96.
        val ratio = targetWidth.toFloat() / bitmap.width
        val targetHeight = (bitmap.height * ratio).toInt()
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    private fun wrapTextToColumn(text: String, columnWidth: Int): List<String> {
        // Each input line is wrapped on its own, so existing line breaks are kept. Example with
        // width 6 and "aa bbb cc": "aa" fits (0+2+1=3), "bbb" fits (2+3+1=6), "cc" does not
        // (6+2+1=9), giving ["aa bbb", "cc"].
        return text.split("\n").flatMap { line ->
            val lines = mutableListOf<String>()
            var current = ""
            for (word in line.split(" ")) {
                // The +1 counts a separating space even for the first word on a line, so a word
                // exactly columnWidth long fails this test and is placed through the else branch
                // instead; words longer than the column are never split.
                if (current.length + word.length + 1 <= columnWidth) {
                    current += if (current.isEmpty()) word else " $word"
                } else {
                    // A word too long for an empty line starts the line itself, with no blank
                    // line before it.
                    if (current.isNotEmpty()) lines.add(current)
                    current = word
                }
            }
            // A blank input line leaves current empty, so it produces no output line and blank
            // lines vanish from the wrapped result.
            if (current.isNotEmpty()) lines.add(current)
            lines
        }
    }

    fun print(text: String) {
        Log.d("SunmiPrinter", "Imprimindo: $text")
        // Writes the current service object, or null, to standard output alongside the log entry.
        println(printerService)
        try {
            printText("$text\n")
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir: ${e.message}")
        }
    }

    /**
     * Prints a fixed connection-check slip. The result is true whenever no exception escapes,
     * which includes the case where printerService is null and nothing was printed.
     */
    fun printReceipt(): Boolean {
        return try {
            // Commands between enterPrinterBuffer and commitPrinterBuffer are gathered in the
            // printer buffer; an exception before the commit leaves them unsent.
            printerService?.enterPrinterBuffer(true)
            printerService?.setAlignment(1, null)
            printText("================================\n")
            printerService?.setPrinterStyle(1, 1)
            printerService?.setAlignment(0, null)
            printerService?.setFontSize(30f, null)
            printText("IMPRESSORA CONECTADA\n")
            printerService?.setPrinterStyle(1, 0)
            printerService?.setAlignment(1, null)
            printText("================================\n")
            printerService?.lineWrap(2, null)
            printerService?.commitPrinterBuffer()
            true
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir recibo: ${e.message}")
            false
        }
    }

    fun printRegulation(setting: AppSettings?, regulation: String){
        // Without settings nothing is printed, not even the regulation text, and only a debug line
        // is logged.
        if(setting == null){
            Log.d("SunmiPrinter", "without settings on regulation")
            return
        }
        try {
            printerService?.enterPrinterBuffer(true)
            printLogo(
                logoContent = setting.logo_printer_content,
                siteLabel = setting.site_label,
            )
            // The timestamp is taken at print time using the device's default locale and time
            // zone, not any time carried by the data.
            val now = SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).format(Date())
            printerService?.setAlignment(0, null)
            printerService?.setFontSize(22f, null)
            printerService?.setPrinterStyle(1, 1)
            printText("$now\n\n")
            printerService?.setPrinterStyle(1, 0)
            // The regulation is wrapped to 32 columns so its line breaks fall on word boundaries
            // instead of wherever the printer would cut them.
            wrapTextToColumn(regulation, 32).forEach { line ->
                printText("$line\n")
            }
            printerService?.lineWrap(3, null)
            printerService?.commitPrinterBuffer()
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir regulation: ${e.message}")
        }
    }

    fun printCashier(cashier: Cashier, type: String): Boolean {
        return try {
            printerService?.enterPrinterBuffer(true)
            // Only the exact string "loto" selects the lottery heading and the loto_* fields; any
            // other value, including "Loto", prints the TRADICIONAL block.
            val caixa = if (type == "loto") "LOTERIA" else "TRADICIONAL"
            val now = SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).format(Date())
    
            // The size is set to 22 for the separator rule and restored to 30 for the body; this
            // 22/30 pairing brackets each separator throughout the class.
            printerService?.setFontSize(30f, null)
            printerService?.setAlignment(1, null)
            printerService?.setFontSize(22f, null)
            printText("================================\n")
            printerService?.setFontSize(30f, null)
            printerService?.setPrinterStyle(1, 1)
            printerService?.setAlignment(0, null)
            printText("CAIXA: $caixa\n")
            printerService?.setPrinterStyle(1, 0)
            printerService?.setAlignment(0, null)
            printText("PONTO: ${cashier.username}\n")
            printerService?.setAlignment(0, null)
            printText("$now\n")
            printerService?.setAlignment(1, null)
            printerService?.setFontSize(22f, null)
            printText("--------------------------------\n")
            printerService?.setFontSize(30f, null)
            printerService?.lineWrap(1, null)
            if (type == "loto") {
                printerService?.setAlignment(0, null)
                printText("Entrada.....:   ${formatCurrency(cashier.loto_entries.toFloat())}\n")
                printText("Em aberto...:   ${formatCurrency(cashier.loto_opened_entries.toFloat())}\n")
                printText("Saida.......:   ${formatCurrency(cashier.loto_outputs.toFloat())}\n")
                printText("Comissao....:   ${formatCurrency(cashier.loto_commission.toFloat())}\n")
                printText("Lancamento..:   ${formatCurrency(cashier.loto_releases.toFloat())}\n")
                printerService?.lineWrap(1, null)
                printerService?.setPrinterStyle(1, 1)
                // Total stays in the style switched on just above, and the following lineWrap and
                // commit do not reset it.
                printText("Total.......:  ${formatCurrency(cashier.loto_total.toFloat())}\n")
            } else {
                printerService?.setAlignment(0, null)
                printText("Entrada.....:   ${formatCurrency(cashier.traditional_entries.toFloat())}\n")
                printText("Em aberto...:   ${formatCurrency(cashier.traditional_opened_entries.toFloat())}\n")
                printText("Saida.......:   ${formatCurrency(cashier.traditional_outputs.toFloat())}\n")
                printText("Comissao....:   ${formatCurrency(cashier.traditional_commission.toFloat())}\n")
                printText("Lancamento..:   ${formatCurrency(cashier.traditional_releases.toFloat())}\n")
                printerService?.lineWrap(1, null)
                printerService?.setPrinterStyle(1, 1)
                printText("Total.......:  ${formatCurrency(cashier.traditional_total.toFloat())}\n")
            }
            printerService?.lineWrap(2, null)
            printerService?.commitPrinterBuffer()
            true
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir recibo: ${e.message}")
            false
        }
    }

    fun printCashierPeriod(cashier: CashierReportResponse): Boolean{
        return try {
            printerService?.enterPrinterBuffer(true)
    
            printerService?.setFontSize(30f, null)
            printerService?.setAlignment(1, null)
            printerService?.setFontSize(22f, null)
            printText("================================\n")
            printerService?.setFontSize(30f, null)
            printerService?.setPrinterStyle(1, 1)
            printerService?.setAlignment(0, null)
            // The period report prints cashier.option as received, with no mapping like the one in
            // printCashier.
            printText("CAIXA: ${cashier.option}\n")
            printerService?.setPrinterStyle(1, 0)
            printerService?.setAlignment(0, null)
            printText("PONTO: ${cashier.username}\n")
            printerService?.setAlignment(0, null)
            printText("DE: ${cashier.from_display}\n")
            printText("ATE: ${cashier.to_display}\n")
            printerService?.setAlignment(1, null)
            printerService?.setFontSize(22f, null)
            printText("--------------------------------\n")
            printerService?.setFontSize(30f, null)
            printerService?.lineWrap(1, null)
            printerService?.setAlignment(0, null)
            printText("Entrada.....:   ${formatCurrency(cashier.entries.toFloat())}\n")
            printText("Saida.......:   ${formatCurrency(cashier.outputs.toFloat())}\n")
            printText("Comissao....:   ${formatCurrency(cashier.comission.toFloat())}\n")
            printText("Lancamento..:   ${formatCurrency(cashier.release.toFloat())}\n")
            printerService?.lineWrap(1, null)
            printerService?.setPrinterStyle(1, 1)
            printText("Total.......:  ${formatCurrency(cashier.total.toFloat())}\n")
            printerService?.lineWrap(2, null)
            printerService?.commitPrinterBuffer()
            true
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir recibo: ${e.message}")
            false
        }
    }

    fun printResult(result: ResultItem): Boolean {
        return try {
            printerService?.enterPrinterBuffer(true)

            printerService?.setAlignment(1, null)
            printText("================================\n")
            printerService?.setFontSize(30f, null)
            printerService?.setPrinterStyle(1, 1)
            printerService?.setAlignment(0, null)
            printText("${result.label}\n")
            printerService?.setPrinterStyle(1, 0)
            // Subtitles of two characters or fewer are skipped, so "" or "ab" print no line while
            // "abc" does.
            if(result.subtitle.length > 2) {
                printerService?.setAlignment(0, null)
                printText("${result.subtitle}\n")
            }

            printerService?.lineWrap(1, null)
            // Only the "traditional" modality lists its items; results of any other modality print
            // just the header and label.
            if(result.modality == "traditional"){
                result.items.forEach { item ->
                    printerService?.setAlignment(0, null)
                    printText("${item.position} ${item.result} - ${item.detail}\n")
                }
            }

            printerService?.lineWrap(2, null)
            printerService?.commitPrinterBuffer()
            true
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir recibo: ${e.message}")
            false
        }
    }

    fun printJbPule(ticket: JbTicket, settings: AppSettings): Boolean{
        return try {
            printerService?.enterPrinterBuffer(true)
            printLogo(
                logoContent = settings.logo_printer_content,
                siteLabel = settings.site_label,
            )

            printerService?.setFontSize(30f, null)
            printerService?.setAlignment(0, null)
            printerService?.setPrinterStyle(1, 1)
            printText("BILHETE: ${ticket.coupon}\n")
            printerService?.setPrinterStyle(1, 0)
            printText("EMITIDO: ${formatDateTimeMin(ticket.created_at)}\n")
            printText("PONTO..: ${ticket.seller_name}\n")
            printText("CLIENTE: ${ticket.client_name}\n")
            printerService?.setFontSize(22f, null)
            printText("================================\n")
            printerService?.setFontSize(30f, null)
            printText("TRADICIONAL\n")
    
            ticket.hunches.forEach { game ->
                val hunches = wrapTextToColumn(game.hunches.joinToString("   "), 32)
                printerService?.setFontSize(22f, null)
                printText("--------------------------------\n")
                printerService?.setFontSize(30f, null)
                printText("${game.lottery.uppercase()}\n")
                printText("${formatDate(game.date)} ${game.extraction}\n")
                printerService?.setPrinterStyle(1, 1)
                printText("${game.market.uppercase()}\n")
                printerService?.setPrinterStyle(1, 0)
                hunches.forEach { line ->
                    printerService?.setPrinterStyle(1, 1)
                    printText("$line\n")
                    printerService?.setPrinterStyle(1, 0)
                }
                printText("${game.awards} a ${formatCurrency(game.unit_amount.toFloat())} = ${formatCurrency(game.bet_amount.toFloat())}\n")
            }
    
            // The gift section prints only when gift_number is neither null nor blank.
            if(!ticket.gift_number.isNullOrBlank()){
                printerService?.setFontSize(22f, null)
                printText("--------------------------------\n")
                printerService?.setFontSize(30f, null)
                printText("MILHAR BRINDE 1/1\n")
                printerService?.setPrinterStyle(1, 1)
                printText("${ticket.gift_number}\n")
                printerService?.setPrinterStyle(1, 0)
            }
            printerService?.setFontSize(22f, null)
            printText("--------------------------------\n")
            printerService?.setFontSize(30f, null)
            printText("TOTAL: R$ ${formatCurrency(ticket.bet_amount.toFloat())}\n")

            printerService?.setFontSize(22f, null)
            // The footer is optional; when blank, the ticket ends right after the total with only
            // the final paper feed.
            if (settings.traditional_footer.isNotBlank()) {
                printerService?.lineWrap(1, null)

                wrapTextToColumn(settings.traditional_footer, 32).forEach { line ->
                    printText("$line\n")
                }
            }
            printerService?.lineWrap(4, null)
            printerService?.commitPrinterBuffer()
            true
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir recibo: ${e.message}")
            false
        }
    }

    fun printBetPule(ticket: BetTicket, settings: BetAppSettings, withQrCode: Boolean = false): Boolean {
        return try {
            printerService?.enterPrinterBuffer(true)
            printLogo(
                logoContent = settings.logo_printer_content,
                siteLabel = settings.site_label,
            )

            printerService?.setFontSize(30f, null)
            printerService?.setAlignment(0, null)
            printText("EMITIDO: ${ticket.human_created_at}\n")
            printText("PONTO..: ${ticket.vendedor}\n")
            printText("CLIENTE: ${ticket.cliente}\n")
            printerService?.setFontSize(22f, null)
            printText("================================\n")
            printerService?.setFontSize(30f, null)

            ticket.hunches.forEach { game ->
                printerService?.setFontSize(22f, null)
                printText("--------------------------------\n")
                printerService?.setFontSize(30f, null)
                printText("${game.sport} - ${game.human_datetime}\n")
                printText("${game.league}\n")
                printText("${game.home} x ${game.away}\n")
                if (game.bet_mode == "builder") {
                    printerService?.setPrinterStyle(1, 1)
                    printText("BET BUILDER\n")
                    printerService?.setPrinterStyle(1, 0)
                    game.selections?.forEach { selection ->
                        printText("M: ${selection.market}\n")
                        printText("O: ${selection.option}\n")
                    }
                    printText("Cotacao combinada: ${game.price}\n")
                    // Branch order sets priority: any lost selection wins over any open one, and
                    // both win over all closed, with matches ignoring case. Example: statuses
                    // ["Aberto", "Perdeu"] give PERDEU, while ["Ganhou", "Encerrado"] give GANHOU.
                    // An empty list gives ENCERRADO because all is true on it, and null selections
                    // fall through to GANHOU.
                    val situation = when {
                        game.selections?.any { it.status.equals("Perdeu", true) } == true -> "PERDEU"
                        game.selections?.any { it.status.equals("Aberto", true) } == true -> "ABERTO"
                        game.selections?.all { it.status.equals("Encerrado", true) } == true -> "ENCERRADO"
                        else -> "GANHOU"
                    }
                    printText("SITUACAO --- $situation\n")
                } else {
                    printerService?.setPrinterStyle(1, 1)
                    // A null market or option prints as an empty string instead of the word null.
                    printText("${(game.market ?: "").uppercase()}\n")
                    printerService?.setPrinterStyle(1, 0)
                    printText("${game.option ?: ""} - ${game.price}\n")
                    printText("SITUACAO --- ${game.status}\n")
                }
            }

            printerService?.setFontSize(22f, null)
            printText("--------------------------------\n")
            printerService?.setFontSize(30f, null)
            printText("Qtd. jogos: ${ticket.total_palpites}\n")
            printText("Cotacao: ${ticket.cotacao}\n")
            printText("Apostado: ${ticket.valor_apostado}\n")
            printText("Pos. ganho: ${ticket.retorno_possivel}\n")
            // The seller payment line appears only when seller_pay is set.
            if (ticket.seller_pay) {
                printText("Camb. paga: ${ticket.seller_pay_amount}\n")
            }
            printerService?.setPrinterStyle(1, 1)
            printText("BILHETE: ${ticket.cupom}\n")
            printerService?.setPrinterStyle(1, 0)

            // The QR code needs both the caller's flag and a non-blank ticket URL; the caption is
            // centred and alignment is set back afterwards for the footer.
            if (withQrCode && ticket.ticket_url.isNotBlank()) {
                printerService?.lineWrap(1, null)
                printerService?.printBitmap(PrinterQrCode.bitmap(ticket.ticket_url), null)
                printerService?.setAlignment(1, null)
                printerService?.setFontSize(20f, null)
                printText("Acompanhamento em tempo real\n")
                printerService?.setAlignment(0, null)
            }

            printerService?.setFontSize(22f, null)
            if (settings.footer.isNotBlank()) {
                printerService?.lineWrap(1, null)

                wrapTextToColumn(settings.footer, 32).forEach { line ->
                    printText("$line\n")
                }
            }
            printerService?.lineWrap(4, null)
            printerService?.commitPrinterBuffer()
            true
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir recibo: ${e.message}")
            false
        }
    }

    /**
     * Unlike the other ticket printers this returns nothing, so a caller cannot tell a failed
     * print from a successful one; errors only reach the log.
     */
    fun printLotoTicket(ticket: LotoTicket, settings: AppSettings) {
        try {
            printerService?.enterPrinterBuffer(true)
            printLogo(
                logoContent = settings.logo_printer_content,
                siteLabel = settings.site_label,
            )

            printerService?.setAlignment(0, null)
            printerService?.setFontSize(30f, null)
            printerService?.setPrinterStyle(1, 1)
            printText("BILHETE: ${ticket.coupon}\n")
            printerService?.setPrinterStyle(1, 0)
            printText("EMITIDO: ${formatDateTimeMin(ticket.created_at)}\n")
            printText("PONTO..: ${ticket.seller_name}\n")
            printText("CLIENTE: ${ticket.client_name}\n")
            printerService?.setFontSize(22f, null)
            printText("================================\n")
            printerService?.setFontSize(30f, null)
            printText("${ticket.lottery}\n")

            ticket.hunches.forEach { hunch ->
                printerService?.setFontSize(22f, null)
                printText("--------------------------------\n")
                printerService?.setFontSize(30f, null)

                // Hunches with loto_id "2p500" print only the draw time, and every other game
                // prints the contest number first.
                if (hunch.loto_id == "2p500") {
                    printText("EXTRACAO: ${formatDateTimeMin(hunch.contest_datetime)}\n")
                } else {
                    printText("CONCURSO: ${hunch.contest}\n")
                    printText("EXTRACAO: ${formatDateTimeMin(hunch.contest_datetime)}\n")
                }

                // The black/red layout reads selections[0] and selections[1]; a list shorter than
                // two throws, the outer catch logs it and the buffer is never committed, so
                // nothing of this ticket is printed.
                if (hunch.use_black_red) {
                    printerService?.setPrinterStyle(1, 1)
                    printText("PRETA...: ${hunch.selections[0]}\n")
                    printText("VERMELHA: ${hunch.selections[1]}\n")
                    printerService?.setPrinterStyle(1, 0)
                    printText("VALOR: R$ ${formatCurrency(hunch.bet_amount.toFloat())}\n")
                } else {
                    // Other hunches join their numbers with two spaces and wrap them at 32
                    // columns, each line printed in the style switched on just before it.
                    wrapTextToColumn(hunch.selections.joinToString("  "), 32).forEach { line ->
                        printerService?.setPrinterStyle(1, 1)
                        printText("$line\n")
                        printerService?.setPrinterStyle(1, 0)
                    }
                    printText("VALOR: R$ ${formatCurrency(hunch.bet_amount.toFloat())}\n")
                }
            }

            printerService?.setFontSize(22f, null)
            printText("--------------------------------\n")
            printerService?.setFontSize(30f, null)
            printText("TOTAL: R$ ${formatCurrency(ticket.bet_amount.toFloat())}\n")
            printerService?.setFontSize(22f, null)
            printerService?.setPrinterStyle(1, 0)
            // takeIf turns a blank footer into null, so the spacing line and footer are skipped
            // together.
            settings.loto_footer.takeIf(String::isNotBlank)?.let { footer ->
                printerService?.lineWrap(1, null)
                wrapTextToColumn(footer, 32).forEach { line ->
                    printText("$line\n")
                }
            }
            printerService?.lineWrap(4, null)
            printerService?.commitPrinterBuffer()
        } catch (e: Exception) {
            Log.e("SunmiPrinter", "Erro ao imprimir loto ticket: ${e.message}")
        }
    }
}
