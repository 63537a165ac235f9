package bet.fabrica.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import bet.fabrica.app.state.ThemeColors
import kotlinx.coroutines.CoroutineScope

class PrematchMarketItemContent(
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
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val item: PrematchMarketItem = items[i]
        val ev: PrematchGridItemEvent? = event.value
        // Nothing is emitted for any row until the event state holds a value.
        if (ev != null) {
            // Expansion is tracked by list position, not by market identity.
            val isExpanded: Boolean = i in expandedMarkets.value
            val themeColors: ThemeColors = theme.value
            // The event id is passed down as a string, not as its original type.
            val eventIdKey: String = ev.event_id.toString()
            // Keyed on i, so each row index keeps one toggle action across recompositions.
            val onToggle: () -> Unit = remember(i) { MarketExpandAction(expandedMarkets, i) }
            PrematchMarketCollapsibleItem(
                isExpanded,
                themeColors,
                eventIdKey,
                item,
                isBuilderMode,
                isOddBlocked,
                onToggle,
                PrematchOddSelectedLambda(event, onRequest, coroutineScope, authViewModel),
            )
        }
    }
}
