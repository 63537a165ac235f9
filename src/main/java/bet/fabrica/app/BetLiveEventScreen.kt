/*
 * Renders a live match screen with a fixed header, a scoreboard card and one collapsible block per
 * betting market, all drawn from the event that LiveEventViewModel exposes as eventState. Tapping
 * an odd that is not suspended builds a HunchModel and passes it to handleOddSelected. That
 * function shows a loader, calls selectFromGrid on the AuthViewModel taken from LocalAuth, and
 * shows a toast with the reason if the pick is refused. Each odd's highlight is read back from the
 * same AuthViewModel through observeSelectedHunch, using the match id and odd id that the hunch
 * also carries. The screen pushes betAppSettings into the view model when it opens and calls
 * LeaveLiveEventOnDispose when it leaves composition.
 */
package bet.fabrica.app

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import bet.fabrica.app.components.BetHeaderComponent
import bet.fabrica.app.model.LiveEventViewModel
import bet.fabrica.app.state.BetLiveEvent
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.HunchType
import bet.fabrica.app.state.LiveEventMarketItem
import bet.fabrica.app.state.LiveEventMarketOdd
import bet.fabrica.app.state.LiveEventStats
import bet.fabrica.app.state.LiveEventStatsItem
import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.gray950
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.yellow100
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun LiveMarketCollapsibleItem(
    theme: ThemeColors,
    eventId : String,
    item: LiveEventMarketItem,
    handleClickOdd: (LiveEventMarketOdd) -> Unit = {}){
    // This is the AuthViewModel that the screen also uses. Each odd row asks it whether that odd
    // is currently selected, so the highlight follows shared state and nothing about selection is
    // stored in this composable.
    val model = LocalAuth.current
    // Expansion state is remembered by call position with no key, so it stays with the slot in the
    // caller's loop, not with a particular market.
    // These two markets start expanded; a header tap collapses them like any other.
    var isExpand by remember {
        // The match is exact on the market text, so a market named "Vencedor do Encontro" starts
        // open, while the same words with different case or spacing start closed.
        mutableStateOf(listOf("Vencedor do Encontro", "Chance Dupla").contains(item.market))
    }
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 0.dp)
        .background(Color.Gray),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        // The whole header row is the tap target. Flipping isExpand swaps the arrow icon and
        // drives AnimatedVisibility below from the same value, so the icon and the odds list
        // always agree.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    isExpand = !isExpand
                }
                .padding(horizontal = 0.dp, vertical = 0.dp)
                .shadow(elevation = 1.dp)
                .background(
                    // Gradient runs from the bottom up
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFEFEFEF),
                            Color(0xFFDADADA),
                            Color(0xFFD7D5D5)
                        ),
                        startY = Float.POSITIVE_INFINITY,
                        endY = 0f
                    )
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            Text(text = item.market, 
                style=MaterialTheme.typography.titleMedium,
                modifier = Modifier
                    .weight(1f)
                    .padding(10.dp)
            )
            Icon(
                imageVector = if (isExpand) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null
            )
        }
        // A collapsed market's odds column leaves composition once the exit animation ends, and it
        // is not composed at all while the market starts closed. In either case
        // observeSelectedHunch is not called for hidden odds.
        AnimatedVisibility (visible = isExpand){
            Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {
                // Each odd gets one row followed by a divider, in the list's order, and the last
                // odd also gets a divider. An empty odds list expands to an empty white column.
                item.odds.forEach { odd ->
                    val isSelected = model.observeSelectedHunch(eventId,odd.id_od)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(horizontal = 0.dp, vertical = 3.dp),

                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        // The label shows odd.odd, which is the same string the screen stores as
                        // the hunch's option when this odd is picked.
                        Text(text = odd.odd, style= MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Normal,
                            modifier = Modifier
                                .padding(horizontal = 15.dp, vertical = 5.dp)
                                .weight(0.8f)
                                .padding(horizontal = 15.dp, vertical = 5.dp)
                                .weight(0.8f)
                                .clickable {
                                })
                        // A suspended odd still draws its button, but the click is dropped before
                        // handleClickOdd, so no hunch is built and nothing reaches selectFromGrid.
                        // The fill is theme.secondary while the odd is selected and gray950
                        // otherwise, and the text uses theme.secondaryText in both states.
                        Button(
                            onClick = {
                                // Suspended odds cannot be selected
                                if (!odd.suspended) {
                                    handleClickOdd(odd)
                                }
                            },
                            modifier = Modifier
                                .weight(0.2f)
                                .fillMaxHeight(),
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (isSelected) theme.secondary else gray950,
                                contentColor = theme.secondaryText,
                            ),
                            contentPadding = PaddingValues(0.dp),
                        ) {
                            // The price string is shown exactly as received, and the same string
                            // becomes the hunch's price.
                            Text(text = odd.price)
                        }
                        // Keeps a 10 dp gap between the price button and the row's right edge.
                        Spacer(modifier = Modifier.size(10.dp))
                    }
                    HorizontalDivider(thickness = 1.dp)
                }
            }
        }
    }
}
/**
 * Draws the scoreboard card for one live event: a header strip holding the match time and five
 * icons, then one row per team with its score and four stat counts. Every default argument is
 * fixed sample data, so the composable can be called with no arguments. The screen always passes
 * the custom theme and the current event. Column meaning depends only on position, so the icon
 * order in the header must match the order of the stat fields in both team rows.
 */
@Composable
fun StatCardComponent(
    colors: ThemeColors = ThemeColors(),
    event : BetLiveEvent = BetLiveEvent(
        id = 1,
        event_id = 1,
        match_id = 1,
        unique_id = 1,
        sport_id = 1,
        sport_name = "Futebol",
        location = "",
        league = "",
        home = "River Plate",
        home_flag = "",
        home_new_flag = "",
        home_scores= "1",
        away_scores = "0",
        away = "Ferro Carril Oeste",
        away_flag = "",
        away_new_flag = "",
        date = "",
        quantity_odds = 0,
        passed_seconds = 180,
        time_display = "50",
        in_play = true,
        markets = emptyMap(),
        stats = LiveEventStats(
            home =  LiveEventStatsItem(
                cartoes_ve= 2,
                cartoes_am = 3,
                escanteios = 3,
                penaltes = 1,
            ),
            away = LiveEventStatsItem(
                cartoes_ve= 2,
                cartoes_am = 3,
                escanteios = 3,
                penaltes = 1,
            )
        ))

){
    // yellow100 shows behind the two team rows only, because the header row paints its own
    // colors.secondary background over it.
    Column(modifier = Modifier
        .fillMaxWidth()
        .background(yellow100)){
        // The header and both team rows use the same weights, 3 for the first cell and 1 for each
        // of the five after it, so the columns line up. On a 320 dp wide card the name cell gets
        // 3/8, which is 120 dp, and each stat cell gets 1/8, which is 40 dp.
        Row(modifier = Modifier
            .fillMaxWidth()
            .background(colors.secondary)
            .padding(horizontal = 0.dp, vertical = 5.dp)) {
            Row(
                modifier = Modifier
                    .weight(3f)
                    .padding(horizontal = 5.dp, vertical = 3.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A double-quote character is appended to time_display, so a value of "50" is
                // shown as 50" with the mark after it.
                Text(
                    text = event.time_display + "\"",
                    color = colors.primaryText,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon order here fixes what each column below means: goals, corners, yellow
                // card, red card and penalty, from left to right.
                Image(
                    painter = painterResource(id = R.drawable.goal),
                    contentDescription = "Goals",
                    modifier = Modifier.width(30.dp)
                )
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.corner),
                    contentDescription = "Corners",
                    modifier = Modifier.width(30.dp)
                )
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.yellowcard),
                    contentDescription = "Yellow card",
                    modifier = Modifier.width(30.dp)
                )
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.redcard),
                    contentDescription = "Red card",
                    modifier = Modifier.width(30.dp)
                )
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.penaltykick),
                    contentDescription = "Penaltie",
                    modifier = Modifier.width(30.dp)
                )
            }
        }


        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 3.dp)
            ,horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top){
            // The team name is kept to one line with no wrapping, so a long name is cut at the
            // edge of its 3/8 cell instead of making the row taller and pushing the stat columns
            // out of line.
            Row(modifier = Modifier.weight(3f).padding(horizontal = 5.dp, vertical = 0.dp)) {
                Text(text = event.home, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    softWrap = false,
                    maxLines = 1
                )
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                // The score is a string from the event and is shown as given, with no parsing, so
                // a value that is not a number still displays.
                Text(text = event.home_scores, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                // The values follow the icons above: escanteios sits under Corners, cartoes_am
                // under Yellow card, cartoes_ve under Red card and penaltes under Penaltie. Moving
                // a field here without moving its icon mislabels the column.
                Text(text = event.stats.home.escanteios.toString(), style = MaterialTheme.typography.titleMedium)
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = event.stats.home.cartoes_am.toString(), style = MaterialTheme.typography.titleMedium)
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = event.stats.home.cartoes_ve.toString(), style = MaterialTheme.typography.titleMedium)
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = event.stats.home.penaltes.toString(), style = MaterialTheme.typography.titleMedium)
            }
        }

        // The away row repeats the home row's layout and field order using stats.away. A change to
        // either row must be made to both, or the columns stop matching the header.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 3.dp)
            ,horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top){
            Row(modifier = Modifier.weight(3f).padding(horizontal = 5.dp, vertical = 0.dp)) {
                Text(text = event.away, fontWeight = FontWeight.Bold, 
                    style = MaterialTheme.typography.titleMedium,
                    softWrap = false,
                    maxLines = 1
                    )
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = event.away_scores, fontWeight = FontWeight.Bold, 
                    style = MaterialTheme.typography.titleMedium
                    )
            }

            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = event.stats.away.escanteios.toString(), style = MaterialTheme.typography.titleMedium)
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = event.stats.away.cartoes_am.toString(), style = MaterialTheme.typography.titleMedium)
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = event.stats.away.cartoes_ve.toString(), style = MaterialTheme.typography.titleMedium)
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(text = event.stats.away.penaltes.toString(), style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

/**
 * Composes the live event screen around LiveEventViewModel's eventState. It keeps a loading flag
 * for odd selection and an init flag that hides the first 1250 ms behind a loader. Each tapped odd
 * becomes a LIVE hunch that is sent through handleOddSelected.
 */
@Composable
fun LiveEventScreen(
    controller : NavController? = null,
    eventId: String = "0",
    viewModel: LiveEventViewModel,
    modifier: Modifier,
) {
    // While eventState is null, neither the card nor any market is drawn. Only the header, the
    // spacer and the loaders can appear.
    val liveEvent by viewModel.eventState.collectAsState()
    // This Text is placed directly in the caller's layout rather than inside the Column below, and
    // it receives the same modifier as that Column, so where it lands depends on the parent.
    Text("Event ID: $eventId", modifier = modifier)
    val c = Calendar.getInstance()
    val model = LocalAuth.current
    val context = LocalContext.current
    val token by model.user_token.collectAsState()
    val settings by model.appSettings.collectAsState()
    val loadStt by model.isTokenLoaded.collectAsState()
    // _customTheme is passed to the card and to every market block, so a theme change recomposes
    // all of them.
    val _customTheme by model.customTheme.collectAsState()
    val manager = LocalClipboardManager.current
    val _outerScroll = rememberLazyListState()
    // This scope belongs to the composition. Work launched from it by handleOddSelected is
    // cancelled when LiveEventScreen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val focusMenager = LocalFocusManager.current
    // Set to true and then back to false by handleOddSelected through onRequest. It keeps a loader
    // on screen for the whole selection call.
    var _loading by remember {
         mutableStateOf(false)
    }
    var _results by remember {
        mutableStateOf<List<AV24EventInfo>>(emptyList<AV24EventInfo>())
    }
    var _resultsStt by remember {
        mutableStateOf(false)
    }
    var _searchDate by remember {
        mutableStateOf("")
    }
    var _searchTeam by remember {
        mutableStateOf("")
    }

    var _scannedEventsIndex by remember {
        mutableStateOf<List<PrematchQueryItem>>(emptyList())
    }
    var _presetGrids by remember {
        mutableStateOf<List<PrematchEventPreset>>(emptyList())
    }
    var init by remember {
        mutableStateOf(false)
    }
    // Keyed on eventId, so the effect runs again when the id changes. Settings are pushed only
    // when betAppSettings holds a value; otherwise setSettings is skipped.
    LaunchedEffect(eventId) {
        model.betAppSettings.value?.let {
            viewModel.setSettings(it)
        }
        // init is remembered without a key and is never set back to false. The startup loader
        // therefore appears only for the first 1250 ms, and a later change of eventId reruns the
        // effect without showing it again.
        delay(1250)
        init = true
    }
    // Keyed on Unit, so LeaveLiveEventOnDispose runs once, when this screen leaves composition,
    // and not when eventId changes.
    DisposableEffect(Unit) {
        LeaveLiveEventOnDispose(viewModel)
    }

    if(_loading){
        DialogLoader()
    }

    // This check is separate from _loading, so while both flags call for a loader, two
    // DialogLoader calls are made in the same pass.
    if (!init) {
        DialogLoader()
    }

    // A tap anywhere on the screen clears focus. The detector is keyed on Unit, so it is installed
    // once and keeps the focus manager captured at that time.
    Column(modifier = modifier
        .fillMaxSize()
        .pointerInput(Unit) {
            detectTapGestures(onTap = {
                focusMenager.clearFocus()
            })
        }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(green500)
        ) {
            BetHeaderComponent(controller)
            Spacer(modifier = Modifier.size(10.dp))
        }
        // Only this inner column scrolls, so the green header and BetHeaderComponent stay fixed
        // while the card and markets move.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            liveEvent?.let {
                StatCardComponent(
                    _customTheme,
                    it
                )
            }
            Spacer(modifier = Modifier.size(6.dp))
            liveEvent?.let { event ->
                if (event.markets.isEmpty()) {
                    Text(
                        "Nenhum mercado disponível", style = MaterialTheme.typography.titleSmall
                    )
                }
                // Markets are drawn in the iteration order of event.markets. The match id is
                // passed as a string for selection lookups, and the hunch built below uses that
                // same string as its event_id together with odd.id_od, so highlight and selection
                // refer to the same pair.
                event.markets.values.forEach { market_item ->
                    LiveMarketCollapsibleItem(
                        _customTheme,
                        event.match_id.toString(),
                        market_item,
                    )  { odd ->
                        val hunch = HunchModel(
                            id = UUID.randomUUID().toString(), event_id = event.match_id.toString(),
                            league= event.league,
                            league_id= event.league,
                            sport= "Futebol",
                            home= event.home,
                            away= event.away,
                            type = HunchType.LIVE,
                            warning= false,
                            odd_id = odd.id_od,
                            price = odd.price,
                            market = market_item.market,
                            option = odd.odd,
                            bet_amount = "0",
                            award_amount = "0",
                        )

                        // Each tap builds a fresh hunch with a random UUID, type LIVE, sport
                        // "Futebol" and amounts of "0". Tapping the same odd twice therefore gives
                        // two hunches with different ids but equal event_id and odd_id, and how
                        // that pair is treated is up to selectFromGrid.
                        handleOddSelected(onRequest = {
                            _loading = it
                        }, scope = coroutineScope,model = model, hunch =hunch, context = context)
                    }
                }
            }
        }
    }

}

private fun handleSearchEvent(query: String) {

}

/**
 * Runs one odd selection. It raises the loading flag, waits 650 ms, asks the AuthViewModel whether
 * the hunch may be added, shows the refusal reason as a short toast if it may not, and then clears
 * the flag.
 */
private fun handleOddSelected(onRequest: (loading: Boolean) -> Unit, scope: CoroutineScope, model: AuthViewModel, hunch: HunchModel, context: Context) {
    // The flag is raised before the coroutine starts, so the loader appears at once instead of
    // after the delay.
    onRequest(true)
    // Writes the event and odd ids to standard output for every tap, whether or not the pick is
    // later allowed.
    println("${hunch.event_id}, ${hunch.odd_id}")
    scope.launch {
        // The loader stays up for these 650 ms. If the screen leaves composition during the wait,
        // the scope is cancelled and selectFromGrid is never called.
        delay(650)
        // A refused pick is shown to the seller with its reason.
        val status = model.selectFromGrid(hunch)
        if (!status.allowed) Toast.makeText(context, status.reason, Toast.LENGTH_SHORT).show()
        // Runs after both allowed and refused results, so the loader is hidden in either case. An
        // allowed pick gives no message here and only shows through the button highlight.
        onRequest(false)
    }
}

/**
 * Stores a pre-match event as the selected one and then opens its route, whose path carries the
 * event's event_id.
 */
private fun handleOpenEvent(model: AuthViewModel,controller: NavController?, event: PrematchGridItemEvent) {
    // The event is stored before navigating, so it is already set when the "prematch-event"
    // destination is created.
    model.setSelectedPrematchEvent(event)
    // With a null controller, the event is still stored but no navigation takes place.
    controller?.navigate("prematch-event/${event.event_id}")
}

// Element types of the screen's unused result, index and preset lists; nothing reads a member.
class AV24EventInfo
class PrematchQueryItem
class PrematchEventPreset
