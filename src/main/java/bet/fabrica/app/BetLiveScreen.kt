/*
 * Renders the live-games grid: a header with Casa, Emp and Fora columns above a lazy list of
 * leagues, each listing its events with one odds button per odd of the event's main market.
 * LiveGridScreen reads leagues and a data-received flag from LiveGridViewModel, and theme and
 * selection state from the LocalAuth model, then passes taps down the tree as callbacks. Tapping a
 * team row or the score line sets the title and navigates to the event route. Tapping an
 * unsuspended odd wraps it in a HunchModel and hands it to handleOddSelected, which shows a
 * loader, waits 650 ms and asks the auth model to select it.
 */
package bet.fabrica.app

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import bet.fabrica.app.components.BetHeaderComponent
import bet.fabrica.app.components.PrematchTeamRow
import bet.fabrica.app.components.teamRowIndent
import bet.fabrica.app.model.LiveGridViewModel
import bet.fabrica.app.state.BetLiveGridEvent
import bet.fabrica.app.state.BetLiveLeague
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.HunchType
import bet.fabrica.app.state.LiveMainMarket
import bet.fabrica.app.state.LiveMainMarketOdd
import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.gray300
import bet.fabrica.app.ui.theme.gray700
import bet.fabrica.app.ui.theme.gray950
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.red600
import bet.fabrica.app.ui.theme.slate900
import bet.fabrica.app.ui.theme.yellow100
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Draws one odd as a button whose colour briefly flashes green or red when the quoted value rises
 * or falls, and which shows a lock instead of the value while the odd is suspended.
 */
@Composable
fun LiveOddButton(
    theme: ThemeColors,
    odd: LiveMainMarketOdd,
    highlighted: Boolean,
    modifier: Modifier = Modifier,
    onOddSelected: (LiveMainMarketOdd) -> Unit,
) {
    // Holds the last quote that was compared and differed, as the baseline for the next change. It
    // starts at the first quote, so the first composition never flashes.
    var previousOdd by remember { mutableStateOf(odd.cotacao) }
    // Flash state read by the colour animation: 1 means the odd rose, -1 means it fell and 0 means
    // resting.
    var flashDirection by remember { mutableStateOf(0) }
    var arrowUp by remember { mutableStateOf(true) }
    // Keeps the arrow visible after the flash fades. It is shown for 3000 ms in total, 500 ms of
    // flash plus 2500 ms more.
    var showChangeIndicator by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Flash the button and show an arrow for a while when the odd changes
    LaunchedEffect(odd.cotacao) {
        // Quotes are compared as floats, so "1.5" and "1.50" count as equal and trigger nothing. A
        // quote that fails to parse ends the effect without touching any state.
        val cur = odd.cotacao.toFloatOrNull() ?: return@LaunchedEffect
        val prev = previousOdd.toFloatOrNull() ?: return@LaunchedEffect
        if (cur != prev) {
            // Example: a previous quote of "1.50" and a new one of "1.75" give cur > prev, so the
            // flash is 1 (green600) with a ▲ arrow. A new quote arriving mid-delay cancels this
            // run and starts a new comparison.
            flashDirection = if (cur > prev) 1 else -1
            arrowUp = cur > prev
            showChangeIndicator = true
            previousOdd = odd.cotacao
            delay(500)
            flashDirection = 0
            delay(2500)
            showChangeIndicator = false
        }
    }
    // Animates over 200 ms between the flash colour and the resting colour. The resting colour is
    // the theme's secondary colour when this odd is the selected hunch, otherwise gray950.
    val bgColor by animateColorAsState(
        targetValue = when (flashDirection) {
            1 -> green600
            -1 -> red600
            else -> if (highlighted) theme.secondary else gray950
        },
        animationSpec = tween(200), label = "oddFlash"
    )
    // Clicks on a suspended odd are ignored, even though the button itself stays enabled.
    Button(
        onClick = { if (!odd.suspended) onOddSelected(odd) },
        modifier = modifier.fillMaxHeight(),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(containerColor = bgColor, contentColor = theme.secondaryText),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 25.dp)
    ) {
        if (!odd.suspended) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(odd.cotacao, style = MaterialTheme.typography.titleMedium)
                if (showChangeIndicator) {
                    Text(
                        if (arrowUp) "▲" else "▼",
                        color = if (arrowUp) green600 else red600,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        } else {
            Icon(Icons.Filled.Lock, contentDescription = null)
        }
    }
}

/**
 * Lays out every odd of a market side by side, each with equal weight, so a three-way market fills
 * the Casa, Emp and Fora columns.
 */
@Composable
fun LiveGridOddsRow(
    theme: ThemeColors,
    eventId: String,
    market: LiveMainMarket,
    onOddSelected: (LiveMainMarketOdd) -> Unit = {},
) {
    val auth = LocalAuth.current
    Row(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        market.odds.forEach { odd ->
            LiveOddButton(
                theme, odd,
                highlighted = auth.observeSelectedHunch(eventId, odd.od_id),
                modifier = Modifier.weight(1f),
                onOddSelected = onOddSelected
            )
        }
    }
}

/**
 * Shows one live event: team rows and a score line in the left 60% of the row, and its main-market
 * odds in the right 40%. This split matches the 0.6/0.4 weights of the header in LiveGridScreen.
 */
@Composable
fun LiveEventItemView(
    theme: ThemeColors,
    item: BetLiveGridEvent,
    onEventSelected: (BetLiveGridEvent) -> Unit = {},
    onHunchSelected: (HunchModel) -> Unit = {},
) {
    HorizontalDivider(thickness = 1.dp)
    Spacer(modifier = Modifier.size(5.dp))
    // The numeric match id is turned into a string once here, so the highlight lookup and the
    // hunch built below use the same key.
    val eventId = item.match_id.toString()
    Row(
        modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(horizontal = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier.weight(0.6f)) {
            PrematchTeamRow(item.home, item.flag_home) { onEventSelected(item) }
            PrematchTeamRow(item.away, item.flag_away) { onEventSelected(item) }
            Spacer(modifier = Modifier.size(3.dp))
            // For a time_display of "20" and a score of "1" to "0", this renders 20"  1:0 + odds.
            // It is indented to line up with the team names, and tapping it opens the event.
            Text(
                text = item.time_display + "\"  " + item.home_score + ":" + item.away_score + " + odds",
                modifier = Modifier.padding(start = teamRowIndent()).clickable { onEventSelected(item) },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        }
        Row(
            modifier = Modifier.weight(0.4f).wrapContentHeight(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each tap builds a fresh HunchModel with a new random UUID and type LIVE, so tapping
            // the same odd twice yields two models with different ids. The league value fills two
            // arguments, and the market name is fixed to "Vencedor do Encontro".
            LiveGridOddsRow(theme, eventId, item.mercado_principal, onOddSelected = { odd ->
                onHunchSelected(HunchModel(UUID.randomUUID().toString(), eventId, item.league, item.league,
                    "Futebol", item.home, item.away, HunchType.LIVE, false, odd.od_id, odd.cotacao,
                    "Vencedor do Encontro", odd.odd, "0", "0"))
            })
        }
    }
}

/**
 * Shows one league header bar followed by its events. The default arguments supply a sample league
 * of two events, so the view can render without any inputs.
 */
@Composable
fun LiveLeagueView(
    theme: ThemeColors = ThemeColors(),
    league: BetLiveLeague = BetLiveLeague("1", "Liga A", 1, 1, listOf(
        BetLiveGridEvent("Time A1 x time B1", "123", 1, "Liga A", "20", 0, "Casa", "home_flag", "1", "Fora", "away_flag", "0", "home_flag", "home_flag", "home", "home", LiveMainMarket("1x1", listOf(LiveMainMarketOdd("1", "2", "1234", "casa", false, "1")))),
        BetLiveGridEvent("Time A2 x time B2", "123", 1, "Liga A", "21", 0, "Casa", "home_flag", "0", "Fora", "away_flag", "1", "home_flag", "home_flag", "home", "home", LiveMainMarket("1x1", listOf(LiveMainMarketOdd("1", "2", "1234", "casa", false, "1")))),
    )),
    onEventSelected: (BetLiveGridEvent) -> Unit = {},
    onHunchSelected: (HunchModel) -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxWidth().wrapContentHeight().background(yellow100)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().background(gray700),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = league.league,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
                color = Color.White, style = MaterialTheme.typography.titleSmall
            )
        }
        // Both callbacks are passed through to every event unchanged. The league view adds no
        // handling of its own.
        league.match.forEach { match ->
            LiveEventItemView(theme, match, onEventSelected, onHunchSelected)
        }
    }
}

/**
 * Top-level live-grid screen. It ties the view model's league list to the lazy list and routes
 * event and odd taps to handleOpenEvent and handleOddSelected.
 */
@Composable
fun LiveGridScreen(
    controller: NavController? = null,
    model: LiveGridViewModel = viewModel(),
    modifier: Modifier = Modifier
) {
    val auth = LocalAuth.current
    val context = LocalContext.current
    val userToken by auth.user_token.collectAsState()
    val settings by auth.appSettings.collectAsState()
    val customTheme by auth.customTheme.collectAsState()
    val tokenLoaded by auth.isTokenLoaded.collectAsState()
    val clipboardManager = LocalClipboardManager.current
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Loader flag kept as a MutableState object, not a delegated var, so handleOddSelected can set
    // it from its coroutine.
    val isLoading = remember { mutableStateOf(false) }
    var searchMatches by remember { mutableStateOf<List<BetLiveLeague>>(emptyList()) }
    var showSearchResults by remember { mutableStateOf(false) }
    var searchText by remember { mutableStateOf("") }
    var lastEvent by remember { mutableStateOf("") }
    val allLeagues = model.leagues
    val dataReceived by model.dataReceived.collectAsState()
    var favoriteLeagues by remember { mutableStateOf<List<BetLiveLeague>>(emptyList()) }
    var topLeagues by remember { mutableStateOf<List<BetLiveLeague>>(emptyList()) }

    // Reruns whenever the token-loaded flag flips. Each run resets the title, and it forwards the
    // bet settings to the grid model only once they are non-null.
    LaunchedEffect(tokenLoaded) {
        auth.setTitle("Jogos ao Vivo")
        auth.betAppSettings.value?.let { model.setSettings(it) }
    }
    // Keyed on Unit, so this runs once per entry to the screen. The DisposableEffectResult
    // returned by LeaveGridListOnDispose is what runs when the screen leaves the composition.
    DisposableEffect(Unit) { LeaveGridListOnDispose(model) }

    // A loader shows while an odd selection is pending, and also until the model reports that data
    // has been received.
    if (isLoading.value) DialogLoader()
    if (!dataReceived) DialogLoader()

    // Tapping anywhere on the screen clears focus, which hides the keyboard of any focused field.
    Column(modifier = modifier.fillMaxSize().pointerInput(Unit) {
        detectTapGestures(onTap = { focusManager.clearFocus() })
    }) {
        Column(modifier = Modifier.fillMaxWidth().background(green500)) {
            BetHeaderComponent(controller)
            Spacer(modifier = Modifier.size(10.dp))
            // Column header for the grid. Its 0.6/0.4 weights must stay in step with the row
            // weights in LiveEventItemView so that Casa, Emp and Fora sit above their odds.
            Row(
                modifier = Modifier.fillMaxWidth().background(gray300).padding(horizontal = 5.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Row(modifier = Modifier.weight(0.6f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(text = "Jogos", color = slate900, style = MaterialTheme.typography.titleSmall)
                }
                Row(modifier = Modifier.weight(0.4f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(text = "Casa", color = slate900, style = MaterialTheme.typography.titleSmall)
                    Text(text = "Emp", color = slate900, style = MaterialTheme.typography.titleSmall)
                    Text(text = "Fora", color = slate900, style = MaterialTheme.typography.titleSmall)
                }
            }
        }

        // The empty message appears only after data has arrived. Before that, the list renders
        // empty beneath the loader.
        if (dataReceived && allLeagues.isEmpty()) {
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text("Nenhum jogo ao vivo no momento", color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
            }
        } else {
            LazyColumn(modifier = Modifier.weight(1f), state = listState) {
                // Leagues are keyed by league_id, so scroll position and per-item state follow a
                // league when the list reorders. Compose rejects duplicate keys in a lazy list, so
                // league ids must be unique.
                items(allLeagues, key = { it.league_id }, contentType = { "liveGrid" }) { league ->
                    LiveLeagueView(
                        theme = customTheme,
                        league = league,
                        onEventSelected = { event -> handleOpenEvent(auth, controller, event) },
                        onHunchSelected = { hunch -> handleOddSelected(isLoading, scope, auth, hunch, context) }
                    )
                }
            }
        }
    }
}

private fun handleSearchEvent(s: String) {}
/**
 * Sets the title to "home - away" before navigating to the event's live route. With a null
 * controller, only the title changes.
 */
fun handleOpenEvent(model: AuthViewModel, controller: NavController?, event: BetLiveGridEvent) {
    model.setTitle(event.home + " - " + event.away)
    controller?.navigate("live_event/${event.match_id}")
}
/**
 * Turns the loader on at once, before the coroutine starts, so the 650 ms wait is covered by the
 * dialog. The loader is turned off only after selectFromGrid returns.
 */
fun handleOddSelected(loading: MutableState<Boolean>, scope: CoroutineScope, model: AuthViewModel, hunch: HunchModel, context: Context) {
    loading.value = true
    // The scope belongs to the composition, so leaving the screen within the 650 ms delay cancels
    // the selection and the loader reset.
    // A refused pick is shown to the seller with its reason.
    scope.launch {
        delay(650)
        val status = model.selectFromGrid(hunch)
        // The status is a result object with allowed and reason fields. Only a refusal produces
        // any visible output here.
        if (!status.allowed) Toast.makeText(context, status.reason, Toast.LENGTH_SHORT).show()
        loading.value = false
    }
}
