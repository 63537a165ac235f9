package bet.fabrica.app

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import bet.fabrica.app.state.BetAppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Shares the ticket link and its main values as plain text through the system chooser.
fun shareTicketLink(ticket: MutableState<BetTicket?>, context: Context) {
    // A null ticket renders each field as the text "null".
    val shareText = """
            👉️${ticket.value?.ticket_url}
            💰️Valor Apostado: ${ticket.value?.valor_apostado}
            🤑️Possível retorno: ${ticket.value?.retorno_possivel}
            👤️Cliente: ${ticket.value?.cliente}
            """.trimIndent()
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, shareText)
        type = "text/plain"
    }
    val shareIntent = Intent.createChooser(sendIntent, "Compartilhar via")
    context.startActivity(shareIntent)
}

// Prints the ticket on the configured printer type ("esc/pos", "sunmi" or "positivo").
private fun handlePrintTicket(
    ticket: MutableState<BetTicket?>,
    printerType: State<String?>,
    printerSelected: State<Boolean>,
    settings: State<BetAppSettings?>,
    authViewModel: AuthViewModel,
    context: Context,
    printerJava: PrinterJava,
    printerDeviceName: State<String?>,
    sunmiPrinter: SunmiPrinter,
    positivoPrinterHelper: PositivoPrinterHelper
) {
    if (ticket.value != null) {
        // A null or unknown printer type does nothing.
        if (printerType.value == "esc/pos") {
            if (printerSelected.value) {
                // Without settings nothing is printed and no message is shown.
                if (settings.value != null) {
                    if (authViewModel.printerOnWork.value) {
                        Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Set before launching so a second tap during the print hits the busy check
                    // above and only gets a toast.
                    authViewModel.setPrinterWork(true)

                    // Runs on the IO dispatcher so the printer write stays off the calling thread;
                    // ticket and settings are read when the coroutine runs, not when it is
                    // launched.
                    CoroutineScope(Dispatchers.IO).launch {
                        printerJava.printBetTicket(
                            printerDeviceName.value,
                            ticket.value!!,
                            settings.value!!,
                            authViewModel.printQrCode.value
                        )

                        // Cleared only after printBetTicket returns, so the busy flag spans the
                        // whole print.
                        authViewModel.setPrinterWork(false)
                    }
                }
            } else {
                Toast.makeText(context, "IMPRESSORA NÃO SELECIONADA", Toast.LENGTH_LONG).show()
            }
        } else if (printerType.value == "sunmi") {
            if (authViewModel.printerOnWork.value) {
                Toast.makeText(
                    context,
                    "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // The busy flag is set and cleared on the calling thread around the print call, so
                // it is true only while that call runs.
                authViewModel.setPrinterWork(true)

                if (settings.value != null) {
                    sunmiPrinter.printBetPule(
                        ticket.value!!,
                        settings.value!!,
                        authViewModel.printQrCode.value
                    )
                }

                authViewModel.setPrinterWork(false)
            }
        } else if (printerType.value == "positivo") {
            if (authViewModel.printerOnWork.value) {
                Toast.makeText(
                    context,
                    "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                authViewModel.setPrinterWork(true)
                println("chama na impressão")
                if (settings.value != null) {
                    positivoPrinterHelper.printBetTicket(
                        ticket.value!!,
                        settings.value!!,
                        authViewModel.printQrCode.value
                    )
                }

                authViewModel.setPrinterWork(false)

            }
        }
    }
}

private fun totalBet():Double {
    val total = 0.00
    return total

}
