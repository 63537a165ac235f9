/*
 * Loads featured bet tickets from the backend and shows them as a list of cards, a detail dialog
 * and a hand-off into the bet slip. The screen composable fetches ticket summaries once the token
 * state is known. It keeps the list, the opened detail and an in-flight flag in remembered state,
 * and shows a spinner, an empty message or the cards. Tapping a card fetches that ticket's detail
 * by hash and stores it, which makes the detail dialog appear; confirming turns the detail into
 * simple and builder selections, hands them to the auth view model and navigates to the bet tab. A
 * separate dialog reacts to a pending featured ticket held by the same view model.
 */
package bet.fabrica.app

import android.util.Log
import coil3.compose.AsyncImage
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController
import bet.fabrica.app.components.BetHeaderComponent
import bet.fabrica.app.state.BetBuilderBlock
import bet.fabrica.app.state.BetBuilderSelection
import bet.fabrica.app.state.FeaturedShowHunch
import bet.fabrica.app.state.FeaturedTicket
import bet.fabrica.app.state.FeaturedTicketContext
import bet.fabrica.app.state.FeaturedTicketDetail
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.HunchType
import bet.fabrica.app.state.effectiveOdd
import bet.fabrica.app.state.isBuilder
import bet.fabrica.app.ui.theme.gray300
import bet.fabrica.app.ui.theme.gray400
import bet.fabrica.app.ui.theme.gray700
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.orange500
import bet.fabrica.app.ui.theme.slate900
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Stake used for a card's "retorna" preview whenever the ticket's own bet_amount is zero or
 * negative. With an effective odd of 3.0 the card reads "R$ 50,00 retorna R$ 150,00".
 */
private const val FEATURED_EXAMPLE_BET = 50f
// quantos jogos mostrar no card antes de "+X jogos"
private const val FEATURED_VISIBLE_HUNCHES = 3

/**
 * Shared pt-BR formatter with a dot for grouping and two fixed decimals after a comma, so 1234.5
 * becomes "1.234,50" and 0.5 becomes "0,50".
 */
private val currencyFormat = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale("pt", "BR")))

/**
 * Fetches the featured ticket summaries for a token and operator. A non-2xx response, a null body
 * and a thrown exception all end in an empty list, so callers cannot tell an error from having no
 * tickets; the screen shows its empty message in every one of these cases.
 */
suspend fun getFeaturedTickets(token: String, operator: String): List<FeaturedTicket> {
    // The request and the error-body read run on the IO dispatcher, so this can be awaited from a
    // main-thread coroutine such as the screen's LaunchedEffect.
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getFeaturedTickets(token, operator)
            // A successful response with no body is treated the same as a list with no tickets.
            if (response.isSuccessful) response.body() ?: emptyList()
            else {
                println("Erro na resposta: ${response.errorBody()?.string()}")
                emptyList()
            }
        } catch (e: Exception) {
            Log.d("FeaturedTickets", "${e.message}")
            emptyList()
        }
    }
}

/**
 * Fetches the full detail of one ticket identified by its hash. It returns null on a non-2xx
 * response, a null body or any exception. The screen stores that null as its selection, so a
 * failed fetch simply opens no dialog.
 */
suspend fun getFeaturedTicketDetail(
    token: String,
    operator: String,
    hash: String
): FeaturedTicketDetail? {
    return withContext(Dispatchers.IO) {
        try {
            // The API method takes the hash first and then token and operator, which differs from
            // this function's own parameter order.
            val response = RetrofitClient.apiService.getFeaturedTicketDetail(hash, token, operator)
            if (response.isSuccessful) response.body()
            else {
                println("Erro na resposta: ${response.errorBody()?.string()}")
                null
            }
        } catch (e: Exception) {
            Log.d("FeaturedTicketDetail", "${e.message}")
            null
        }
    }
}

// valores monetários no formato pt-BR; cotações sempre exibidas com ponto decimal.
internal fun money(value: Float) = "R$ " + currencyFormat.format(value)
/**
 * Locale.US pins the decimal point whatever the device locale, so 2.456 renders as "2.46" and 3f
 * as "3.00".
 */
internal fun odd(value: Float) = String.format(Locale.US, "%.2f", value)

/**
 * Rewrites a backend timestamp from the "yyyy-MM-dd HH:mm:ss" pattern to the shorter "dd/MM
 * HH:mm". Null, blank or unparsable input gives an empty string, which the detail dialog treats as
 * "no deadline" and omits the availability line.
 */
private fun shortDeadline(value: String?): String {
    if (value.isNullOrBlank()) return ""
    return try {
        // Parse and format both use the default time zone, so the hour and minute come out as
        // written in the input.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value)
        date?.let { SimpleDateFormat("dd/MM HH:mm", Locale.US).format(it) } ?: ""
    } catch (e: Exception) {
        ""
    }
}

// converte os detalhes da aposta destaque em HunchModel (apostas simples)
// e BetBuilderBlock (montadas).
fun FeaturedTicketDetail.toBetSelections(): Pair<List<HunchModel>, List<BetBuilderBlock>> {
    // Walks the hunches once, in order, and sends each to exactly one of the two lists according
    // to isBuilder(). The order inside each list therefore follows the detail's order.
    val normals = mutableListOf<HunchModel>()
    val builders = mutableListOf<BetBuilderBlock>()

    hunches.forEach { hunch ->
        val uniqueId = hunch.event_id.toString()
        // Only the exact value "aovivo" marks a live event; any other value is treated as
        // prematch.
        val type = if (hunch.tipo == "aovivo") HunchType.LIVE else HunchType.PREMATCH

        if (hunch.isBuilder()) {
            // A builder hunch with no selections list still yields a block, with an empty
            // selection list. A missing mk_id becomes 0 and a missing odd_id an empty string.
            val selections = (hunch.selections ?: emptyList()).map { sel ->
                BetBuilderSelection(
                    id = "$uniqueId-${sel.odd_id}",
                    odd_id = sel.odd_id?.toString() ?: "",
                    mk_id = sel.mk_id ?: 0,
                    op_id = sel.op_id,
                    price = sel.price,
                    market = sel.market,
                    option = sel.option
                )
            }
            // The block takes its combined price straight from the hunch rather than computing it
            // from the selections.
            builders.add(
                BetBuilderBlock(
                    event_id = uniqueId,
                    league_id = "0",
                    league = hunch.league,
                    sport = hunch.sport,
                    home = hunch.home,
                    away = hunch.away,
                    type = type,
                    selections = selections,
                    price = hunch.price
                )
            )
        } else {
            // For simple bets league_id stays "0", as in the builder block. A null odd_id gives an
            // empty odd_id here.
            normals.add(
                HunchModel(
                    id = "$uniqueId-${hunch.odd_id}",
                    event_id = uniqueId,
                    league_id = "0",
                    league = hunch.league,
                    sport = hunch.sport,
                    home = hunch.home,
                    away = hunch.away,
                    type = type,
                    warning = false,
                    odd_id = hunch.odd_id?.toString() ?: "",
                    price = hunch.price,
                    market = hunch.market ?: "",
                    option = hunch.option ?: "",
                    bet_amount = "0",
                    award_amount = "0",
                    mk_id = hunch.mk_id,
                    op_id = hunch.op_id,
                    mode = "default"
                )
            )
        }
    }
    // First element holds the simple bets and the second the builder blocks; handleApplyTicket
    // destructures them in this order.
    return Pair(normals, builders)
}

// ─────────────────────────────────────────────
// COMPONENTES (todos os textos em PORTUGUÊS)
// ─────────────────────────────────────────────

// duas bolas sobrepostas mostrando o escudo da casa e do visitante.
// não mostra nada se ambas as URLs estiverem ausentes.
@Composable
fun FeaturedTeamBadges(homeFlag: String?, awayFlag: String?) {
    // Draws nothing only when both URLs are null or blank. If just one is present, both circles
    // are still drawn and the missing one shows only its gray background.
    if (homeFlag.isNullOrBlank() && awayFlag.isNullOrBlank()) return
    // The negative offset slides the away badge 7dp over the home badge without changing its
    // measured size. The row therefore still reserves the full width of both circles plus the 6dp
    // end padding.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(end = 6.dp)
    ) {
        // escudo da casa
        AsyncImage(
            model = homeFlag,
            contentDescription = null,
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .background(gray300)
        )
        // escudo do visitante sobreposto ligeiramente
        AsyncImage(
            model = awayFlag,
            contentDescription = null,
            modifier = Modifier
                .offset(x = (-7).dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(gray300)
        )
    }
}

// card de um bilhete em destaque na lista; tocar no card abre os detalhes.
@Composable
fun FeaturedTicketCard(
    item: FeaturedTicket,
    onClick: () -> Unit
) {
    // Only the first FEATURED_VISIBLE_HUNCHES games are listed. With five hunches, three rows show
    // and remaining is 2, giving "+2 jogos"; exactly one hidden game reads "+1 jogo", and with
    // three or fewer no summary line appears.
    val visible = item.hunches.take(FEATURED_VISIBLE_HUNCHES)
    val remaining = item.hunches.size - visible.size
    // A positive ticket stake is used as is; zero or negative falls back to the example constant
    // for the preview line.
    val exampleBet =
        if (item.bet_amount > 0f) item.bet_amount else FEATURED_EXAMPLE_BET

    // The whole card is the click target, and it stays clickable when sold_out, which only adds a
    // label at the bottom.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 5.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // título em maiúsculas
            if (!item.title.isNullOrBlank()) {
                // Kotlin's uppercase() uses the root locale, so accented letters are converted
                // without any locale-specific rules.
                Text(
                    text = item.title.uppercase(),
                    color = slate900,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W700,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // descrição curta
            if (!item.description.isNullOrBlank()) {
                Text(
                    text = item.description,
                    color = gray400,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Spacer(modifier = Modifier.size(8.dp))

            // lista de confrontos (escudos) – mostra primeiro, depois resumo "+X jogos"
            visible.forEach { hunch ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 2.dp)
                ) {
                    FeaturedTeamBadges(hunch.home_flag, hunch.away_flag)
                    Text(
                        text = "${hunch.home} x ${hunch.away}",
                        color = gray700,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            if (remaining > 0) {
                Text(
                    text = if (remaining == 1) "+1 jogo" else "+$remaining jogos",
                    color = green600,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600
                )
            }

            Spacer(modifier = Modifier.size(8.dp))

            // indicador de boost + jackpot
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Any boost_cotation above zero counts as boosted. The same test in the odds row
                // decides whether ticket_cotation appears struck through.
                if (item.boost_cotation > 0f) {
                    // foguete ao lado de "APOSTA AUMENTADA" quando há boost
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.RocketLaunch,
                            contentDescription = null,
                            tint = green600,
                            modifier = Modifier.size(14.dp)
                        )
                        Spacer(modifier = Modifier.size(3.dp))
                        Text(
                            text = "APOSTA AUMENTADA",
                            color = green600,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.W700
                        )
                    }
                } else {
                    // With SpaceBetween, a lone child would sit at the start. This 1dp placeholder
                    // keeps the jackpot group at the right edge when there is no boost label.
                    Spacer(modifier = Modifier.size(1.dp))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Filled.LocalFireDepartment,
                        contentDescription = null,
                        tint = orange500,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(modifier = Modifier.size(3.dp))
                    Text(
                        text = money(item.jackpot),
                        color = gray400,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.W600
                    )
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

            // cotação (cotação original riscada quando boostada) + ganhos possíveis
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                Row(verticalAlignment = Alignment.Bottom) {
                    // When boosted, ticket_cotation is struck through next to the large
                    // effectiveOdd(); otherwise only the large value appears.
                    if (item.boost_cotation > 0f) {
                        Text(
                            text = odd(item.ticket_cotation),
                            color = gray400,
                            fontSize = 13.sp,
                            textDecoration = TextDecoration.LineThrough
                        )
                        Spacer(modifier = Modifier.size(6.dp))
                    }
                    Text(
                        text = odd(item.effectiveOdd()),
                        color = slate900,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.W800
                    )
                }
                // The preview return is the example stake times effectiveOdd(), both in pt-BR
                // money format. A stake of 50 at an effective odd of 2.5 reads "R$ 50,00 retorna
                // R$ 125,00".
                Text(
                    text = "${money(exampleBet)} retorna " +
                        money(exampleBet * item.effectiveOdd()),
                    color = gray700,
                    fontSize = 11.sp
                )
            }

            // sold_out only adds this red label; the values above and the click handling are
            // unchanged.
            if (item.sold_out) {
                Spacer(modifier = Modifier.size(6.dp))
                Text(
                    text = "ESGOTADA",
                    color = Color.Red,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W700
                )
            }
        }
    }
}

// linha de um jogo nos detalhes do bilhete
@Composable
fun FeaturedHunchRow(hunch: FeaturedShowHunch) {
    // One padding value, used as dp, shared by the header, the teams row and the selection rows so
    // their left edges line up.
    val space = 5f
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        // cabeçalho com data/hora + liga
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(gray300)
                .padding(horizontal = space.dp, vertical = 3.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // tipo (ao vivo / hora) + liga
            val leftText = if (hunch.tipo == "aovivo") {
                "AO VIVO · ${hunch.league}"
            } else {
                "${hunch.human_datetime ?: ""} · ${hunch.league}"
            }
            // Live events show "AO VIVO" in place of a time, and a missing human_datetime leaves
            // only the separator before the league. weight(1f) gives this text the leftover width,
            // so the MONTADA tag keeps its place at the right end.
            Text(
                text = leftText,
                color = slate900,
                fontSize = 11.sp,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The MONTADA tag and the selection layout further down are chosen by the same
            // isBuilder() check.
            if (hunch.isBuilder()) {
                Text(
                    text = "MONTADA",
                    color = green600,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.W800
                )
            }
        }

        // escudos + time da casa x visitante
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = space.dp, top = space.dp, end = space.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            FeaturedTeamBadges(hunch.home_flag, hunch.away_flag)
            Text(
                text = "${hunch.home} x ${hunch.away}",
                color = slate900,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // aposta (simples) ou as seleções da montada
        if (hunch.isBuilder()) {
            (hunch.selections ?: emptyList()).forEach { sel ->
                Column(modifier = Modifier.padding(start = space.dp, top = 4.dp, end = space.dp)) {
                    // mercado (cinza) + seleção (preto, negrito)
                    Text(
                        text = "- ${sel.market}",
                        color = gray400,
                        fontSize = 11.sp
                    )
                    Text(
                        text = sel.option,
                        color = slate900,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // A builder lists each selection's market and option, then a single price row for the
            // whole block.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = space.dp, top = 4.dp, end = space.dp, bottom = 0.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Cotação da montada",
                    color = gray400,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W600
                )
                // price is a string; a value that does not parse as a number is shown as "0.00"
                // instead of failing.
                Text(
                    text = odd(hunch.price.toFloatOrNull() ?: 0f),
                    color = slate900,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W700
                )
            }
        } else {
            Column(modifier = Modifier.padding(start = space.dp, top = 4.dp, end = space.dp)) {
                // mercado (cinza) + seleção (preto, negrito) e cotação
                Text(
                    text = "- ${hunch.market ?: ""}",
                    color = gray400,
                    fontSize = 11.sp
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) keeps room for the odd on the right, so a long option is cut with
                    // an ellipsis rather than pushing the odd out of the row.
                    Text(
                        text = hunch.option ?: "",
                        color = slate900,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = odd(hunch.price.toFloatOrNull() ?: 0f),
                        color = slate900,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W700
                    )
                }
            }
        }
    }
}

// confirmação exibida enquanto há um bilhete em destaque pendente (pendingFeaturedHunch).
@Composable
fun DialogFeaturedOverride() {

    // The dialog is driven entirely by the pendingFeaturedHunch flow. It is composed while the
    // value is non-null and leaves the screen as soon as the flow emits null.
    val authViewModel = LocalAuth.current

    val pendingFeatured by authViewModel.pendingFeaturedHunch.collectAsState()
    if (pendingFeatured == null) return

    // Tapping outside or pressing back cancels the pending ticket, the same as the dismiss button,
    // so every way of closing the dialog resolves the pending ticket.
    AlertDialog(
        modifier = Modifier.padding(5.dp),
        onDismissRequest = { authViewModel.cancelPendingFeaturedHunch() },
        title = FeaturedTicketScreenDiscardTitle,
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "Você ganhou o bilhete Jackpot! Confira seu bilhete hoje.",
                    fontSize = 13.sp,
                    color = gray700
                )
            }
        },
        // confirma o bilhete pendente
        confirmButton = {
            OutlinedButton(onClick = {
                authViewModel.confirmPendingFeaturedHunch()
            }, content = FeaturedTicketScreenContinueLabel)
        },
        // descarta o bilhete pendente
        dismissButton = {
            OutlinedButton(onClick = {
                authViewModel.cancelPendingFeaturedHunch()
            }, content = FeaturedTicketScreenKeepTipLabel)
        }
    )
}

@Composable
fun DialogFeaturedTicket(
    content: FeaturedTicketDetail,
    onConfirm: () -> Unit,
    onClose: () -> Unit
) {
    // Recomputed on each recomposition; an empty result hides the availability line below.
    val deadline = shortDeadline(content.expires_at)
    // Back presses and taps outside the dialog go through onClose, the same path as the FECHAR
    // button.
    Dialog(onDismissRequest = { onClose() }) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            // detalhes do bilhete: título, prazo, jogos e ações
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp)
            ) {
                Text(
                    text = content.title.orEmpty(),
                    color = slate900,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W700
                )
                if (deadline.isNotEmpty()) {
                    Text(
                        text = "Disponível até $deadline",
                        color = gray400,
                        fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.size(8.dp))
                // The games scroll, so the buttons below stay on screen for a long ticket.
                Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                    content.hunches.forEach { hunch ->
                        FeaturedHunchRow(hunch)
                    }
                }
                // In this screen, onConfirm converts and applies the ticket and then navigates,
                // while onClose only clears the selection.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    OutlinedButton(onClick = onClose) {
                        Text("FECHAR")
                    }
                    OutlinedButton(onClick = onConfirm) {
                        Text("FAÇA SUA APOSTA")
                    }
                }
            }
        }
    }
}

// tela "Apostas em Destaque": um card por bilhete disponível;
// tocar no card abre os detalhes do bilhete.
@Composable
fun FeaturedTicketsScreen(
    controller: NavController? = null,
    modifier: Modifier = Modifier
) {

    // The list fetch, the detail fetch and the apply step all read the token and operator from
    // this view model.
    val authViewModel = LocalAuth.current
    val coroutineScope = rememberCoroutineScope()

    val userToken by authViewModel.user_token.collectAsState()
    val isTokenLoaded by authViewModel.isTokenLoaded.collectAsState()

    // isLoaded becomes true after the first fetch finishes and is not set back to false here, so
    // later refetches replace the list without showing the spinner again.
    var isLoaded by remember { mutableStateOf(false) }
    var tickets by remember { mutableStateOf<List<FeaturedTicket>>(emptyList()) }
    // A non-null value is what puts the detail dialog on screen. Closing, applying or a failed
    // detail fetch set it to null, which removes the dialog.
    var selected by remember { mutableStateOf<FeaturedTicketDetail?>(null) }

    // Raised while a detail request runs; handleOpenTicket reads it to ignore further card taps.
    var fetchingDetail by remember { mutableStateOf(false) }

    // Runs on first composition and again each time isTokenLoaded changes, using the token value
    // current at that moment. Each run replaces the whole list and marks the screen as loaded.
    LaunchedEffect(isTokenLoaded) {
        tickets = getFeaturedTickets(userToken, authViewModel.operator.value)
        isLoaded = true
    }

    // diálogo com os detalhes do bilhete selecionado
    selected?.let { ticket ->
        DialogFeaturedTicket(
            content = ticket,
            onConfirm = { handleApplyTicket(authViewModel, { selected = it }, controller, ticket) },
            onClose = { selected = null }
        )
    }


    Column(
        modifier = modifier
            .fillMaxSize()
            .background(green500),
        horizontalAlignment = Alignment.Start,
    ) {

        BetHeaderComponent(controller)
        Spacer(modifier = Modifier.size(10.dp))

        // cabeçalho da seção
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(gray300)
                .padding(horizontal = 8.dp, vertical = 10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "APOSTAS EM DESTAQUE",
                style = MaterialTheme.typography.titleSmall,
                color = slate900
            )
        }

        // Three exclusive states: a spinner until the first fetch completes, an empty message when
        // the fetch returned nothing, including after any failure, and otherwise the card list.
        if (!isLoaded) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = green600)
            }
        } else if (tickets.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Nenhuma aposta em destaque no momento",
                    color = gray400,
                    fontSize = 14.sp
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(gray300)
                    .padding(vertical = 4.dp)
            ) {

                // Cards are keyed by hash, so each ticket needs a distinct hash; a lazy list
                // rejects duplicate keys.
                items(tickets, key = { it.hash }) { ticket ->

                    FeaturedTicketCard(
                        item = ticket,
                        onClick = {
                            handleOpenTicket(
                                fetchingDetail = fetchingDetail,
                                updateFetching = { fetchingDetail = it },
                                coroutineScope = coroutineScope,
                                updateSelected = { selected = it },
                                userToken = userToken,
                                authViewModel = authViewModel,
                                item = ticket
                            )
                        }
                    )

                }
            }
        }
    }
}

/**
 * Fetches the detail for a tapped card and publishes it through updateSelected. The fetchingDetail
 * guard is the value captured when the card's click lambda was last composed.
 */
private fun handleOpenTicket(
    fetchingDetail: Boolean,
    updateFetching: (Boolean) -> Unit,
    coroutineScope: CoroutineScope,
    updateSelected: (FeaturedTicketDetail?) -> Unit,
    userToken: String,
    authViewModel: AuthViewModel,
    item: FeaturedTicket
) {
    // Returns without starting a request when a detail fetch was already marked as in flight.
    if (fetchingDetail) return
    coroutineScope.launch {
        // The flag is raised inside the coroutine before the suspending call and lowered only
        // after the result has been stored.
        updateFetching(true)
        val detail =
            getFeaturedTicketDetail(userToken, authViewModel.operator.value, item.hash)
        // A null detail clears any current selection, so no dialog opens after a failed request.
        updateSelected(detail)
        updateFetching(false)
    }
}

// envia o bilhete como apostas pré-preenchidas e abre a aba de apostas
private fun handleApplyTicket(
    authViewModel: AuthViewModel,
    updateSelected: (FeaturedTicketDetail?) -> Unit,
    controller: NavController?,
    ticket: FeaturedTicketDetail
) {
    // Splits the detail into simple hunches and builder blocks, keeping their order within each
    // list.
    val (normals, builders) = ticket.toBetSelections()
    // The view model receives the ticket's hash, title, stake and both cotations alongside the two
    // selection lists.
    authViewModel.applyFeaturedTicket(
        context = FeaturedTicketContext(
            hash = ticket.hash,
            title = ticket.title,
            bet_amount = ticket.bet_amount,
            ticket_cotation = ticket.ticket_cotation,
            boost_cotation = ticket.boost_cotation,
        ),
        hunches = normals,
        blocks = builders
    )
    // Clearing the selection closes the detail dialog before navigating. With a null controller
    // the selections are still applied, but no navigation happens.
    updateSelected(null)
    // navega para a aba de apostas
    controller?.navigate("bet-pule")
}
