/*
 * Renders a bet ticket with Jetpack Compose and offers two actions on the same ticket data:
 * sharing a text summary through the Android chooser, and sending the ticket to one of three
 * printer back-ends. TicketComponent reads only from its BetTicket and BetAppSettings arguments.
 * It draws either the ticket's hunches list or, when that list is empty, its palpites list.
 * shareTicketLink and handlePrintTicket read the ticket from a MutableState, so callers can keep
 * the currently loaded ticket in UI state. handlePrintTicket uses authViewModel.printerOnWork as a
 * busy flag, set with setPrinterWork(true) before a print and cleared afterwards; a request made
 * while the flag is set only shows a toast.
 */
package bet.fabrica.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.ui.theme.gray200
import bet.fabrica.app.ui.theme.gray400
import bet.fabrica.app.ui.theme.gray700
import bet.fabrica.app.ui.theme.orange500
import bet.fabrica.app.ui.theme.yellow100
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Draws a bet ticket: header, details, the list of hunches or picks, the totals and the ticket code.
@Composable
internal fun TicketComponent(
     settings: BetAppSettings,
    ticket: BetTicket = BetTicket(
        id = 1,
        cupom = "cupom",
        cliente = "Teste",
        status = "Pendente",
        valor_apostado = "10.00",
        retorno_possivel = "20.00",
        vendedor = "vendedor",
        tipo = "Prejogo",
        sport_type = "Futebol",
        classe = "ao vivo",
        comicao = "0.00",
        cotacao = "2.00",
        total_palpites = 1,
        date_created = "data",
        seller_pay = false,
        seller_pay_amount = "0.00",
        human_created_at = "data pt",
        created_at = "data",
        ticket_url = "test.com",
        palpites = listOf(
            BetTicketHunch(
                id = 1,
                sport = "Futebol",
                human_datetime = "11/10/2025 19:00",
                match_temp = "match_temp",
                league = "Liga A",
                home = "Casa",
                away = "Fora",
                group_opp = "Mercado A",
                palpite = "Opção A",
                cotacao = "1.25",
                award_amount = "award_amount",
                apostado = "apostado",
                status = "Aberto",
                tipo = "Prejogo",
                live_bet_time = "live_bet_time",
                created_at = ""
            ),
            BetTicketHunch(
                id = 2,
                sport = "Futebol",
                human_datetime = "11/10/2025 19:00",
                match_temp = "match_temp",
                league = "Liga A",
                home = "Casa",
                away = "Fora",
                group_opp = "Mercado A",
                palpite = "Opção A",
                cotacao = "1.25",
                award_amount = "award_amount",
                apostado = "apostado",
                status = "Aberto",
                tipo = "Prejogo",
                live_bet_time = "live_bet_time",
                created_at = ""
            )
        )
    ),
) {
    // The root column fills the available space on the yellow100 background. Every section below
    // stacks top to bottom from the start edge unless a child column centres its own content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(yellow100),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This is the centred header: the site label from settings, padded 10dp vertically, with a
        // 10dp spacer under it before the first divider.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(settings.site_label, color = gray700, style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(10.dp))
        }

        /* Data do Bilhete */
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 10.dp),
            thickness = 1.dp,
            color = gray200
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // human_created_at is shown exactly as received. No date parsing or formatting happens
            // here.
            Text(
                text = "Data aposta: ${ticket.human_created_at}",
                color = gray700,
                style = MaterialTheme.typography.titleMedium
            )
            // The seller is labelled "Ponto" and the client "Cliente". Both strings are printed
            // unchanged.
            Text("Ponto: ${ticket.vendedor}", color = gray700, style = MaterialTheme.typography.titleMedium)
            Text("Cliente: ${ticket.cliente}", color = gray700, style = MaterialTheme.typography.titleMedium)
        }

        // This divider closes the details block before the entry list starts.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 10.dp),
            thickness = 1.dp,
            color = gray200
        )


        // hunches takes priority. When it has any entries it is used exclusively and palpites is
        // ignored; only an empty hunches list falls back to palpites. A ticket with both lists
        // empty draws no entries and goes straight to the totals.
        if(ticket.hunches.isNotEmpty()) {
            // Each hunch becomes one padded column: a header row, the league, the match line, then
            // either the bet-builder selections or the single market and option, and finally a
            // trailing divider.
            ticket.hunches.forEach { bthn ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // --- Cabeçalho com esporte, data e tags ---
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the sport and date text all the width left over after
                        // the tag row. Long text therefore wraps instead of pushing the tags off
                        // the right edge.
                        Text("${bthn.sport} - ${bthn.human_datetime}", modifier = Modifier.weight(1f), color = gray700, style = MaterialTheme.typography.titleMedium)

                        // Tags sit side by side with 4dp gaps. The uppercased tipo always appears,
                        // for example "Prejogo" becomes "PREJOGO"; the orange tag appears only
                        // when bet_mode is exactly "builder".
                        Row (horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top ) {
                            Text(
                                text = bthn.tipo.uppercase(),
                                modifier = Modifier
                                    .background(gray200, shape = MaterialTheme.shapes.small)
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                color = gray700,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold
                            )

                            // Tag Bet Builder
                            if (bthn.bet_mode == "builder") {
                                // The bet_mode comparison is case-sensitive, so a value of
                                // "Builder" shows neither this tag nor the selections list below.
                                Text(
                                    text = "BET BUILDER",
                                    modifier = Modifier
                                        .background(orange500, shape = MaterialTheme.shapes.small)
                                        .padding(horizontal = 6.dp, vertical = 2.dp),
                                    color = Color.White,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                    // --- Liga e jogo ---
                    Text(bthn.league, color = gray700, style = MaterialTheme.typography.titleMedium)
                    // The match line joins the home and away teams with an x, for example "Casa x
                    // Fora" for the sample ticket.
                    Text("${bthn.home} x ${bthn.away}", color = gray700, style = MaterialTheme.typography.titleMedium)

                    // A 4dp gap separates the match line from the market details that follow.
                    Spacer(modifier = Modifier.height(4.dp))

                    // --- Seleções do Bet Builder ---
                    if (bthn.bet_mode == "builder" && !bthn.selections.isNullOrEmpty()) {
                        // This branch is reached only when bet_mode is "builder" and selections is
                        // non-null with at least one entry. A builder hunch with a null or empty
                        // selections list takes the else branch and is shown like a single pick,
                        // using market and option.
                        bthn.selections.forEach { selection ->
                            Column(modifier = Modifier.fillMaxWidth().padding(start = 8.dp, bottom = 4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start ) {

                                // Each selection shows its market in smaller gray text. Under it
                                // comes a row with the chosen option on the left and that
                                // selection's own status on the right, indented 8dp from the
                                // hunch.
                                Text(selection.market, color = gray400, style = MaterialTheme.typography.bodySmall)
                                Row( modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top ) {

                                    Text(
                                        text = selection.option,
                                        color = gray700,
                                        style = MaterialTheme.typography.titleMedium,
                                        fontWeight = FontWeight.SemiBold
                                    )

                                    Text(
                                        text = selection.status,
                                        color = gray700,
                                        style = MaterialTheme.typography.bodySmall
                                    )

                                }
                            }
                        }

                        // A single divider is drawn after the whole selection list, separating the
                        // legs from the combined summary rows.
                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = 4.dp),
                            thickness = 1.dp,
                            color = gray200
                        )

                        // Linha de resumo total da múltipla
                        Row( modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top ) {
                            Text( "Cotação combinada", color = gray700, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold )
                            // For a builder hunch, the hunch's own price is labelled as the
                            // combined odds. It is printed as stored; nothing here multiplies the
                            // selection odds.
                            Text(
                                text = bthn.price,
                                color = gray700,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // The summary status is derived from the selection statuses, compared
                        // ignoring case, and the first matching branch wins. For example,
                        // ["Ganhou", "perdeu"] gives "Perdeu" even though one leg won. ["Aberto",
                        // "Perdeu"] also gives "Perdeu", because the loss check comes before the
                        // open check.
                        val overallStatus = when {
                            bthn.selections.any { it.status.equals("Perdeu", ignoreCase = true) } -> "Perdeu"
                            // This check runs only after no selection has lost. For example,
                            // ["Ganhou", "aberto"] yields "Aberto".
                            bthn.selections.any { it.status.equals("Aberto", ignoreCase = true) } -> "Aberto"
                            // With no lost and no open leg, any status other than "Encerrado"
                            // yields "Ganhou", as with ["Ganhou", "Ganhou"]. Only a list where
                            // every entry is "Encerrado" reaches the else branch.
                            bthn.selections.any { it.status.equals("Encerrado", ignoreCase = true)
                                    .not() } -> "Ganhou"
                            else -> "Encerrado"
                        }

                        // The builder layout shows this derived status; the hunch's own status
                        // field is not displayed in this branch.
                        Row( modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {

                            Text(
                                text = "Status:",
                                color = gray700,
                                style = MaterialTheme.typography.titleMedium
                            )

                            Text(
                                text = overallStatus,
                                color = gray700,
                                style = MaterialTheme.typography.titleMedium
                            )

                        }

                    } else {
                        // In the single-pick layout, market and option may be null and are then
                        // shown as empty text. Price and status are shown directly.
                        Text(
                            text = bthn.market ?: "",
                            color = gray700,
                            style = MaterialTheme.typography.titleMedium
                        )

                        Row( modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top ) {
                            // The option sits on the left and SpaceBetween pushes the price to the
                            // right edge.
                            Text(
                                text = bthn.option ?: "",
                                color = gray700,
                                style = MaterialTheme.typography.titleMedium
                            )

                            Text(
                                text = bthn.price,
                                color = gray700,
                                style = MaterialTheme.typography.titleMedium
                            )
                        }

                        Row( modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(
                                text = "Status:",
                                color = gray700,
                                style = MaterialTheme.typography.titleMedium
                            )

                            // The hunch's own status string is shown as is.
                            Text(
                                text = bthn.status,
                                color = gray700,
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    }

                    // A divider follows every entry, including the last one, so it also separates
                    // the list from the totals block.
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
                        thickness = 1.dp,
                        color = gray200
                    )

                }
            }
        }else {
            // This is the fallback layout for palpites. Fields are read directly, with no null
            // handling and no bet-builder variant. group_opp is shown as the market line and
            // cotacao as the odds.
            ticket.palpites.forEach { hunch ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "${hunch.sport} - ${hunch.human_datetime}",
                        color = gray700,
                        style = MaterialTheme.typography.titleMedium
                    )

                    Text(
                        text = hunch.league,
                        color = gray700,
                        style = MaterialTheme.typography.titleMedium
                    )

                    Text(
                        text = "${hunch.home} x ${hunch.away}",
                        color = gray700,
                        style = MaterialTheme.typography.titleMedium
                    )

                    Text(
                        text = hunch.group_opp,
                        color = gray700,
                        style = MaterialTheme.typography.titleMedium
                    )

                    // The pick sits on the left and its odds on the right, in the same layout as
                    // the hunch option row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = hunch.palpite,
                            color = gray700,
                            style = MaterialTheme.typography.titleMedium
                        )

                        Text(
                            text = hunch.cotacao,
                            color = gray700,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }

                    // The per-pick status row uses the same label-and-value layout as the hunch
                    // status rows.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "Status:",
                            color = gray700,
                            style = MaterialTheme.typography.titleMedium
                        )

                        Text(
                            text = hunch.status,
                            color = gray700,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
                        thickness = 1.dp,
                        color = gray200
                    )
                }
            }
        }

        // The totals block is padded 10dp on all sides. Every value is a ticket string shown
        // unformatted, so any rounding or currency formatting must already be present in the data.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {

            /* Quantidade de Apostas */
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Quantidade de jogos",
                    color = gray700,
                    style = MaterialTheme.typography.titleLarge
                )

                // total_palpites is the count reported by the ticket. It is not computed here from
                // either list drawn above.
                Text(
                    text = ticket.total_palpites.toString(),
                    color = gray700,
                    style = MaterialTheme.typography.titleLarge
                )
            }

            /* Cotação */
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Cotação:",
                    color = gray700,
                    style = MaterialTheme.typography.titleLarge
                )

                // The overall odds come as sent with the ticket, for example "2.00" on the default
                // sample ticket.
                Text(
                    text = ticket.cotacao,
                    color = gray700,
                    style = MaterialTheme.typography.titleLarge
                )
            }


            /* Valor Apostado */
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Valor Apostado:",
                    color = gray700,
                    style = MaterialTheme.typography.titleLarge
                )

                // The stake is shown as the raw string, for example "10.00" on the sample ticket.
                Text(
                    text = ticket.valor_apostado,
                    color = gray700,
                    style = MaterialTheme.typography.titleLarge

                )
            }

            /* Retorno Possível */
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Possível Retorno:",
                    color = gray700,
                    style = MaterialTheme.typography.titleLarge
                )

                // The possible return is taken as given. With the sample values 10.00 and 2.00,
                // the shown 20.00 comes from the data, not from multiplying stake by odds here.
                Text(
                    text = ticket.retorno_possivel,
                    color = gray700,
                    style = MaterialTheme.typography.titleLarge
                )
            }

            // The seller payout row is drawn only when seller_pay is true. seller_pay_amount is
            // not shown otherwise.
            if (ticket.seller_pay) {
                /* Cambista Paga */
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "Cambista Paga:",
                        color = gray700,
                        style = MaterialTheme.typography.titleLarge
                    )

                    Text(
                        text = ticket.seller_pay_amount,
                        color = gray700,
                        style = MaterialTheme.typography.titleLarge
                    )
                }

            }


            // The wider vertical padding (15dp) sets the ticket code apart from the money rows
            // above.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 15.dp),
                thickness = 1.dp,
                color = gray200
            )

            /* Bilhete ID */
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "BILHETE",
                    color = gray700,
                    style = MaterialTheme.typography.titleSmall
                )
                // The coupon code is centred in a large bold headline under the BILHETE label.
                Text(
                    text = ticket.cupom,
                    color = gray700,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The footer text from settings closes the ticket, aligned to the start edge.
                Text(
                    text = settings.footer,
                    color = gray700,
                    style = MaterialTheme.typography.titleSmall
                )
            }
        }
    }
}

// Shares the ticket link and its main values as plain text through the system chooser.
fun shareTicketLink(ticket: MutableState<BetTicket?>, context: Context) {
    // The message is built from the current state value, and trimIndent strips the shared leading
    // indentation so each line starts with its emoji. Every field uses a safe call, so a null
    // ticket does not throw; Kotlin string templates then render each field as the text null.
    val shareText = """
            👉️${ticket.value?.ticket_url}
            💰️Valor Apostado: ${ticket.value?.valor_apostado}
            🤑️Possível retorno: ${ticket.value?.retorno_possivel}
            👤️Cliente: ${ticket.value?.cliente}
            """.trimIndent()
    // ACTION_SEND with type text/plain and the message in EXTRA_TEXT lets any app that accepts
    // plain text receive the summary.
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, shareText)
        type = "text/plain"
    }
    // createChooser shows the app picker titled "Compartilhar via" on every share, instead of
    // opening a default app the user chose earlier.
    val shareIntent = Intent.createChooser(sendIntent, "Compartilhar via")
    context.startActivity(shareIntent)
}

// Prints the ticket on the configured printer type ("esc/pos", "sunmi" or "positivo").
fun handlePrintTicket(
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
    // Nothing happens without a loaded ticket. A printerType other than the three handled strings
    // also falls through every branch without any message.
    if (ticket.value != null) {
        // The ESC/POS path needs a selected printer and non-null settings. With no printer
        // selected it shows a toast; with settings null it returns without feedback.
        if (printerType.value == "esc/pos") {
            if (printerSelected.value) {
                if (settings.value != null) {
                    // The busy check comes before the flag is set, so a tap while a print is
                    // running only shows the toast and returns.
                    if (authViewModel.printerOnWork.value) {
                        Toast.makeText(context, "IMPRESSÃO EM ANDAMENTO", Toast.LENGTH_LONG).show()
                        return
                    }
                    // The flag is set on the calling thread before the coroutine starts, so a
                    // second call made right after this one already sees the printer as busy.
                    authViewModel.setPrinterWork(true)

                    // ESC/POS printing runs on the IO dispatcher in a new scope not tied to any
                    // lifecycle. This function returns at once while the print continues in the
                    // background.
                    CoroutineScope(Dispatchers.IO).launch {
                        // printerJava receives the selected device name, the ticket, the settings
                        // and the view model's QR code preference.
                        printerJava.printBetTicket(
                            printerDeviceName.value,
                            ticket.value!!,
                            settings.value!!,
                            authViewModel.printQrCode.value
                        )

                        // The busy flag is cleared only after printBetTicket returns, so it covers
                        // the whole background print.
                        authViewModel.setPrinterWork(false)
                    }
                }
            } else {
                Toast.makeText(context, "IMPRESSORA NÃO SELECIONADA", Toast.LENGTH_LONG).show()
            }
        } else if (printerType.value == "sunmi") {
            // The Sunmi and Positivo paths check only the busy flag. Unlike ESC/POS, they do not
            // require a selected printer.
            if (authViewModel.printerOnWork.value) {
                Toast.makeText(
                    context,
                    "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Sunmi printing is called directly on the current thread, between setting and
                // clearing the busy flag.
                authViewModel.setPrinterWork(true)

                // When settings is null, the flag is still set and cleared, but nothing is printed
                // and no message is shown.
                if (settings.value != null) {
                    sunmiPrinter.printBetPule(
                        ticket.value!!,
                        settings.value!!,
                        authViewModel.printQrCode.value
                    )
                }

                // The flag is cleared once printBetPule returns, so the next request is accepted.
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
                // This follows the same flow as Sunmi: the flag is set, the print is called on the
                // current thread when settings exist, and the flag is cleared.
                authViewModel.setPrinterWork(true)
                println("chama na impressão")
                if (settings.value != null) {
                    // The Positivo helper receives the ticket, the settings and the same QR code
                    // preference used by the other printers.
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
    return 0.00

}
