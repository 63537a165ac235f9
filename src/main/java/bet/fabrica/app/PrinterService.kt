/*
 * Sends receipts and test pages as ESC/POS formatted text to Bluetooth printers, using the
 * escposprinter tag syntax ([L], [C] and [R] for alignment, plus font, b and img tags). Each
 * printing function builds one text string, hands it to an EscPosPrinter set for 203 dpi, 48 mm
 * paper and 32 characters per line, and disconnects after printing. Printers are either the first
 * paired one or the one whose address matches an entry from MyBluetoothPrintersConnections.
 * Printing runs in a coroutine on the IO dispatcher, so callers return before the job ends and
 * failures show up only in the log.
 */
package bet.fabrica.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import bet.fabrica.app.PrinterJava.formatDateTimeMin
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnections
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections
import com.dantsu.escposprinter.exceptions.EscPosConnectionException
import com.dantsu.escposprinter.textparser.PrinterTextParserImg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Returns true only when a listed connection has exactly the given address; a null list gives
 * false.
 */
fun checkDisponibility(address:String): Boolean {

	Log.d("PrinterService", "Check disponibility")

	// Every listed device is logged with its name and address before the match is checked.
	val devices = MyBluetoothPrintersConnections().getList()?.onEach {
		Log.d("PrinterService", "${it.getDevice().name} - ${it.getDevice().address}")
	};

	return devices?.any { it.getDevice().address == address} ?: false
}
fun printerGuide() {
	// Connecting and printing both run in the coroutine, inside its try, so a failure is logged.
	CoroutineScope(Dispatchers.IO).launch {
		try {
			val connection = BluetoothPrintersConnections.selectFirstPaired();

			val printer = EscPosPrinter(connection,203, 48f, 32);

			// Sample page that exercises each alignment tag, several tags on one line, each font
			// size and bold text, so the printer's rendering of each can be compared.
			val text ="[L]TEXTO - L\n" +
				"[C]TEXTO - C\n" +
				"[R]TEXTO - R\n" +
				"[L]TEXTO1 [L]TEXTO2\n" +
				"[C]TEXTO1 [C]TEXTO2\n" +
				"[R]TEXTO1 [R]TEXTO2\n" +
				"[L][R]TEXTO2 [R]TEXTO3\n" +
				"[L]<font size='normal'>TEXTO NORMAL</font>\n" +
				"[L]<font size='wide'>TEXTO WIDE</font>\n" +
				"[L]<font size='tall'>TEXTO TALL</font>\n" +
				"[L]<font size='big'>TEXTO BIG</font>\n" +
				"[L]<font size='big-2'>TEXTO BIG2</font>\n" +
				"[L]<b>TEXTO NORMAL B</b>\n" +
				"[L]<font size='tall'>" +
				"<b>TEXTO TALL B</b>" +
				"</font>\n"

			printer.printFormattedText(text).disconnectPrinter()
		} catch (e: Exception) {
			Log.e("Bluetooth", "Erro ao conectar ou enviar impressão: ${e.message}")
		}
	}

}
/**
 * Prints a lottery ticket on the first paired printer: an optional logo, a header with coupon,
 * emission time, seller and client, one block per hunch, the total and an optional footer. Nothing
 * is printed when appSettings is null.
 */
fun print2P500Ticket(appSettings: AppSettings?, ticket: LotoTicket) {

	if (appSettings == null){
		return;
	}

	val loto_footer = appSettings.loto_footer;

	// Connecting and printing both run in the coroutine, inside its try, so a failure is logged.
	CoroutineScope(Dispatchers.IO).launch {
		// Declared before the try so the catch block can still reach it.
		var connection: BluetoothConnection? = null
		try {
			connection = BluetoothPrintersConnections.selectFirstPaired();

			val printer = EscPosPrinter(connection,203, 48f, 32);

			var text = "";

			val bitmap = convertBase64ToBitmap(appSettings.logo_printer_content);
			// The logo is added only when its content is non-empty and decoding gave a bitmap;
			// convertBase64ToBitmap returns null instead of throwing, so a bad logo only leaves
			// the image out.
			if(appSettings.logo_printer_content.count() > 0 && bitmap != null){
				text+="[C]<img>"+PrinterTextParserImg.bitmapToHexadecimalString(printer, bitmap)+"</img>\n"
			}

			val coupon = ticket.coupon;
			val emitted = formatDateTimeMin(ticket.created_at)
			val sellerName = ticket.seller_name
			val clientName = ticket.client_name
			val lottery = ticket.lottery

			text +=  "[L]<font size='tall'>BILHETE: <b>${coupon}</b></font>\n"+
				"[L]<font size='tall'>EMITIDO: ${emitted}</font>\n"+
				"[L]<font size='tall'>PONTO..: ${sellerName}</font>\n"+
				"[L]<font size='tall'>CLIENTE: ${clientName}</font>\n"+
				"[L]================================\n"+
				"[L]<font size='tall'>${lottery}</font>\n"

			// aposta
			ticket.hunches.forEach { hunch ->

				if(hunch.use_black_red) {
					val contest = hunch.contest
					// Black/red hunches need at least two selections, index 0 printed as PRETA and
					// 1 as VERMELHA; with fewer, the index throws inside the try, so nothing is
					// printed and the error is logged.
					val hBlack = hunch.selections[0]
					val hRed = hunch.selections[1]
					val betAmount = formatCurrency(hunch.bet_amount.toFloat())
					text += "[L]--------------------------------\n" +
						"[L]<font size='tall'>EXTRACAO: ${contest}</font>\n" +
						"[L]<font size='tall'>PRETA...: </font> <b>${hBlack}</b>\n" +
						"[L]<font size='tall'>VERMELHA: </font> <b>${hRed}</b>\n" +
						"[L]<font size='tall'>VALOR: R$ ${betAmount}</font>\n"
				}else {
					var textHunch =
						"[L]--------------------------------\n[L]<font size='tall'>EXTRACAO: ${hunch.contest}</font>\n[L]<font size='tall'>"

					// Each selection is bold and followed by two spaces on the same line, so
					// selections 5 and 12 give <b>5</b>  <b>12</b>  .
					hunch.selections.forEach { value ->
						textHunch += "<b>${value}</b>  "
					}

					text += "${textHunch}\n"

					val betAmount = formatCurrency(hunch.bet_amount.toFloat())
					text += "[L]<font size='tall'>VALOR: R$ ${betAmount}</font>\n"
				}

			}

			val totalAmount = formatCurrency(ticket.bet_amount.toDouble());
			text += "[L]--------------------------------\n"+
					"[L]<font size='tall'>TOTAL: R$ ${totalAmount}</font>\n"

			// The footer is centred and added only when non-empty.
			if(appSettings.loto_footer.count() > 0 ){
				text += "[C]${appSettings.loto_footer}"
			}

			printer.printFormattedText(text).disconnectPrinter()

		} catch (e: Exception) {
			Log.e("Bluetooth", "Erro ao conectar ou enviar impressão: ${e.message}")
			// A job that fails part way still releases the Bluetooth link.
			connection?.disconnect()
		}
	}

}

/**
 * Sends a one-line test print to the printer whose address matches, and logs Não conectado when no
 * listed device matches or the connection fails.
 */
fun printTest(address:String) {
	var device: BluetoothConnection? = null;

	// Procura o dispositivo pelo endereço
	MyBluetoothPrintersConnections().getList()?.onEach {
		// If several entries share the address, the last one is kept, because onEach visits them
		// all.
		if(it.getDevice().address == address){
			device = it
		}
	}

	// Confime se existe um dispositivo
	if (device != null) {
		// Connecting happens on the calling thread, before the coroutine starts. A thrown
		// EscPosConnectionException becomes null, so the check is false and the else branch logs.
		// The !! is needed because device is a var captured by the lambda, so Kotlin cannot
		// smart-cast it.
		if((try { device!!.connect() } catch (e: EscPosConnectionException) { null })?.isConnected() == true){
			Log.d("Bluetooth", "Conectado");

			val printer = EscPosPrinter(device,203, 48f, 32);

			CoroutineScope(Dispatchers.IO).launch {
				try {
					printer.printFormattedText("[L]Lorem Ipsum[L]\n").disconnectPrinter()
				} catch (e: Exception) {
					Log.e("Bluetooth", "Erro ao conectar ou enviar impressão: ${e.message}")
				}
			}
		}else{
			Log.d("Bluetooth", "Não conectado");
		}
	} else {
		Log.d("Bluetooth", "Não conectado");
	}
}

/**
 * Returns null when decoding throws, for example on invalid Base64; BitmapFactory also gives null
 * for bytes that are not an image.
 */
fun convertBase64ToBitmap(base64String: String): Bitmap? {
	return try {
		val imageBytes = Base64.decode(base64String, Base64.DEFAULT) // Decodifica Base64 para byte[]
		BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size) // Converte byte[] para Bitmap
	} catch (e: Exception) {
		Log.e("PrinterService", "Erro ao converter Base64 para Bitmap: ${e.message}")
		null
	}
}

fun printDirectDevice() {
	// Writes the Bluetooth connection list to standard output, and does nothing when the list is
	// null.
	BluetoothConnections().list?.let { println(it) }
}

/**
 * Full-screen white layout with one button, centred in a column padded 25 dp horizontally and 15
 * dp vertically.
 */
@Composable
fun PrinterServiceScreen( ) {

	// Container principal
	Box(
		modifier = Modifier
			.fillMaxSize()
			.background(Color.White)
	) {

		Column(
			modifier = Modifier
				.fillMaxSize()
				.padding(horizontal = 25.dp, vertical = 15.dp),
			horizontalAlignment = Alignment.CenterHorizontally,
			verticalArrangement = Arrangement.Center
		) {

			Button(onClick = {


			}) {

			}
		}
	}
}


fun genCashierPrinterRaw(appSettings: AppSettings, cashier: Cashier, type: String) {

}
