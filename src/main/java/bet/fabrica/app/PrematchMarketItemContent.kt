/*
 * Builds the composable pieces of a prematch market list: a header item and one row per market.
 * The header shows an early-payout banner, the bet-builder switch and hint when the seller config
 * enables it, and an empty, no-match or error message with a retry. Each row reads the current
 * event and draws a collapsible market, wired to a toggle that edits the shared expanded-index set
 * and to an odd-selection handler. Both classes read Compose state holders passed in by the
 * caller, so they redraw when that state changes; a null event hides every row and removes the
 * banner and builder toggle action.
 */
package bet.fabrica.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.orange500

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A composable function object used as the header item of the market list; it only reads the
 * states it is given, except the retry, which hands them to requestPrematchMarkets.
 */
class PrematchMarketItemContent(
    private val authViewModel: AuthViewModel,
    private val event: State<PrematchGridItemEvent?>,
    private val isBuilderMode: Boolean,
    private val theme: State<ThemeColors>,
    private val displayData: MutableState<ResponsePrematchMarket?>,
    private val marketsError: MutableState<Boolean>,
    private val searchName: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val onRequest: MutableState<Boolean>,
    private val userToken: State<String>,
    private val eventId: String,
    private val marketData: MutableState<ResponsePrematchMarket?>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Read again on every recomposition; its enabled flag gates the whole builder section
        // below.
        val sellerBuilderConfig = authViewModel.getSellerBuilderConfig()
        Spacer(modifier = Modifier.size(6.dp))
        // The safe call yields null when there is no event, and null compares unequal to true, so
        // no banner is shown.
        if (event.value?.early_payout == true) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(orange500)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Pagamento antecipado",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(modifier = Modifier.size(6.dp))
        }
        // isBuilderMode is fixed at construction, so the switch and hint only change when the
        // caller builds a new instance with the updated flag.
        if (sellerBuilderConfig.enabled) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Criar Aposta",
                    color = Color.DarkGray,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )

                Switch(
                    checked = isBuilderMode,
                    onCheckedChange = { _ ->
                        event.value?.let {
                            // The stringified event_id is the same key the rows pass as
                            // eventIdKey; with no event, tapping the switch does nothing.
                            authViewModel.toggleBuilderMode(it.event_id.toString())
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = theme.value.primary
                    )
                )
            }

            // The hint is nested in the enabled branch, so builder mode alone cannot show it when
            // the seller config is off.
            if (isBuilderMode) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(theme.value.primary.copy(alpha = 0.1f))
                        .padding(10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Criar Aposta ativo: selecione mercados diferentes para combinar no mesmo evento.",
                        color = theme.value.primary,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Spacer(modifier = Modifier.size(6.dp))
            }
        }
        // True when displayData is null, markets is null, or markets is an empty list; all three
        // show the same message.
        if (displayData.value?.markets.isNullOrEmpty()) {
            Spacer(modifier = Modifier.size(6.dp))
            Text(
                text = when {
                    // Order matters: an error wins over a search term, so with marketsError true
                    // and searchName "gol" the connection message is shown, not the no-match one.
                    marketsError.value -> "Não foi possível carregar as apostas. Verifique a conexão."
                    searchName.value.isNotEmpty() ->
                        "Nenhum mercado encontrado para \"${searchName.value}\"."

                    else -> "Nenhuma aposta disponível para este evento."
                },
                modifier = Modifier.padding(horizontal = 16.dp),
                color = Color.Gray,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )
            // The retry appears only for a failed load, never for an empty result or a search with
            // no matches.
            if (marketsError.value) {
                Spacer(modifier = Modifier.size(12.dp))
                // Retry loading the markets after a failed request
                Button(
                    onClick = {
                        coroutineScope.launch {
                            // Receives the same state holders this item reads, so whatever it
                            // writes to marketsError and displayData decides which message or list
                            // shows next.
                            requestPrematchMarkets(
                                onRequest = onRequest,
                                userToken = userToken,
                                authViewModel = authViewModel,
                                eventId = eventId,
                                marketsError = marketsError,
                                marketData = marketData,
                                displayData = displayData
                            )
                        }
                    },
                    shape = RoundedCornerShape(3.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = green600),
                    content = BetPrematchMarketScreenLabels.retryButtonText
                )
            }
            // Padding under the message is added only in the empty branch; a filled list gets just
            // the spacers above.
            Spacer(modifier = Modifier.size(6.dp))
        }
    }
}

/**
 * One market row of the list: its collapsible item, with the expand toggle and the odd handler.
 */
class PrematchMarketItemRowContent(
    private val items: List<PrematchMarketItem>,
    private val event: State<PrematchGridItemEvent?>,
    private val expandedMarkets: MutableState<Set<Int>>,
    private val theme: State<ThemeColors>,
    private val isBuilderMode: Boolean,
    private val isOddBlocked: (PrematchMarketOdd) -> Boolean,
    private val onRequest: MutableState<Boolean>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val authViewModel: AuthViewModel,
) {
    /**
     * i indexes both items and the expanded set, so it must lie within items.indices or the lookup
     * below throws.
     */
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val item: PrematchMarketItem = items[i]
        val ev: PrematchGridItemEvent? = event.value
        // With no event the row draws nothing, although the item was already looked up.
        if (ev != null) {
            // Expansion is tracked by list position, not by market, so if the list changes, an
            // expanded index stays expanded for whatever item now sits there.
            val isExpanded: Boolean = i in expandedMarkets.value
            val themeColors: ThemeColors = theme.value
            val eventIdKey: String = ev.event_id.toString()
            // Keyed on i only: the same toggle object is kept across recompositions of this row,
            // which works because it holds the state holder and reads its value only when tapped.
            val onToggle: () -> Unit = remember(i) { MarketExpansionToggle(expandedMarkets, i) }
            // Arguments are positional and must match the parameter order of
            // PrematchMarketCollapsibleItem; the odd handler is built anew on each recomposition
            // with the current LocalContext.
            PrematchMarketCollapsibleItem(
                isExpanded,
                themeColors,
                eventIdKey,
                item,
                isBuilderMode,
                isOddBlocked,
                onToggle,
                PrematchOddSelectedLambda(event, onRequest, coroutineScope, authViewModel, LocalContext.current),
            )
        }
    }
}
