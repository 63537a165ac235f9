/*
 * Fetches the prematch calendar for one league and sport over Retrofit and shows it as a scrolling
 * grid where league header rows are mixed with event rows that carry home, draw and away odds. The
 * full fetched list is kept in prematchEvents, and evSearchList holds what is on screen. Each
 * keystroke in the search field rebuilds evSearchList from the full list. Tapping an event stores
 * it on the auth view model and then navigates. Tapping an odd builds a HunchModel and hands it to
 * selectFromGrid while a loader covers the screen.
 */
package bet.fabrica.app

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import bet.fabrica.app.components.BetHeaderComponent
import bet.fabrica.app.components.PrematchEventItemView
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.HunchType
import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.gray300
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.slate900
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the request on the IO dispatcher and returns the response body only when the call succeeds
 * and the body is non-empty. A null or empty body, a non-2xx status (its error body is printed)
 * and any thrown exception all give an empty list, so callers see the same result for "no events"
 * and "request failed".
 */
suspend fun getPrematchGridEvents(token:String, operator:String, leagueId: String, sportId: String): List<PrematchGridItem>{
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getPrematchCalendar(
                leagueId = leagueId, sportId = sportId, operator = operator, token = token
            )

            if (response.isSuccessful) {
                if(response.body() != null && !response.body().isNullOrEmpty()){
                    response.body()!!
                } else {
                    emptyList()
                }
            } else {
                // The error body is read as a string here and printed to standard output, not to
                // Logcat.
                println("Erro na resposta: ${response.errorBody()?.string()}")
                emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ModalityPage-GetMod", e.message.toString())
            emptyList()
        }
    }
}

/**
 * League header row that shows the league name on the theme's primary background. softWrap is off
 * and maxLines is 1, so a long name stays on a single line and is cut off instead of growing the
 * row.
 */
@Composable
fun LeagueItemView(theme: ThemeColors, item: PrematchGridItemLeague){
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.primary).padding(6.dp).wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.size(5.dp))
        Text(text = item.league, color = theme.primaryText, softWrap = false, maxLines = 1, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.size(5.dp))
    }
}

/**
 * leagueId and sportId go to the fetch unchanged, so the defaults pick league "100001" and sport
 * "1". Both are force-unwrapped there, so passing null for either makes the fetch throw.
 */
@Composable
fun PrematchGridScreen(controller: NavController? = null, leagueId: String? = "100001", sportId: String? = "1", modifier: Modifier = Modifier){
    val now = Calendar.getInstance()
    val authViewModel = LocalAuth.current
    val context = LocalContext.current

    val token by authViewModel.user_token.collectAsState()
    val settings by authViewModel.appSettings.collectAsState()
    val loaded by authViewModel.isTokenLoaded.collectAsState()
    val theme by authViewModel.customTheme.collectAsState()

    val clipboardManager = LocalClipboardManager.current
    val evListState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val fManager = LocalFocusManager.current

    // True only while an odd selection is pending, and it drives a full-screen DialogLoader.
    var showSpinner by remember { mutableStateOf(false) }
    var prematchCache by remember { mutableStateOf(emptyList<PrematchGridItem>()) }

    var showSearch by remember { mutableStateOf(false) }
    var searchTemp by remember { mutableStateOf("") }
    // Current text of the search field, which also decides whether the placeholder is drawn.
    var searchValue by remember { mutableStateOf("") }
    // Full list from the last fetch. It is never filtered in place, so every search starts from
    // it.
    val prematchEvents = remember { mutableStateOf(emptyList<PrematchGridItem>()) }
    // The list the LazyColumn renders: either the full list or a filtered copy of it.
    val evSearchList = remember { mutableStateOf(emptyList<PrematchGridItem>()) }
    var filterEvents = remember { mutableStateOf(emptyList<PrematchGridItem>()) }
    // False until the first fetch finishes. While it is false the loader is shown, so true means
    // the grid can be seen.
    var showDialog by remember { mutableStateOf(false) }

    // An empty query restores the full list, league headers included. Any other query keeps only
    // PrematchGridItemEvent rows, so headers disappear from the results. An event is kept when its
    // normalized "home x away", league or human_datetime contains the normalized query. Because
    // filtering always starts from prematchEvents, deleting characters widens the results again.
    fun handleSearchEvent(value:String){
        if(value.isEmpty()){
            evSearchList.value = prematchEvents.value
        } else {
            val query = normalize(value)
            evSearchList.value = prematchEvents.value.filterIsInstance<PrematchGridItemEvent>().filter {
                normalize("${it.home} x ${it.away}").contains(query) ||
                normalize(it.league).contains(query) ||
                normalize(it.human_datetime).contains(query)
            }
        }
    }

    // The route carries only event_id; the title and the full event are stored on authViewModel before
    // navigating.
    fun handleOpenEvent(event: PrematchGridItemEvent){
        authViewModel.setTitle("${event.home} - ${event.away}")
        authViewModel.setSelectedPrematchEvent(event)
        // Without a controller, the title and selected event are still stored on the view model,
        // but nothing navigates.
        if(controller != null){
            controller?.navigate("prematch-event/${event.event_id}")
        }
    }

    // The spinner is raised at once and cleared only after selectFromGrid returns, after a fixed
    // 1000 ms delay.
    fun handleOddSelected(event: PrematchGridItemEvent, oddItem: PrematchOddItem){
        showSpinner = true
        scope.launch {
            delay(1000)
            // Every tap builds a new HunchModel with a fresh random UUID, so tapping the same odd
            // twice gives two distinct models. event.league fills two consecutive slots, and ids
            // are passed as strings. The returned object's allowed and reason fields decide
            // whether a toast appears.
            val selection = authViewModel.selectFromGrid(
                HunchModel(
                    UUID.randomUUID().toString(),
                    event.event_id.toString(), event.league, event.league, event.sport, event.home, event.away,
                    HunchType.PREMATCH, false, oddItem.id.toString(), oddItem.cotation, oddItem.market,
                    oddItem.option, "0", "0", oddItem.mk_id, oddItem.op_id
                )
            )
            // A refused pick is shown to the seller with its reason.
            if (!selection.allowed) Toast.makeText(context, selection.reason, Toast.LENGTH_SHORT).show()
            showSpinner = false
        }
    }

    // Keyed on loaded, so it runs on first composition whatever loaded is, and runs again each
    // time isTokenLoaded changes. Each run refetches using the token value current at that moment.
    LaunchedEffect(loaded){
        authViewModel.setValidatePinIcon(true)
        delay(300)
        val gameList = getPrematchGridEvents(token, authViewModel.operator.value, sportId = sportId!!, leagueId = leagueId!!)
        // Both lists are replaced together, so the screen shows the full unfiltered grid after
        // each fetch.
        prematchEvents.value = gameList
        evSearchList.value = gameList
        // The loader is dismissed even when the fetch came back empty.
        showDialog = true
    }

    // The two conditions are independent, so a loader is shown while either the initial fetch or
    // an odd selection is pending.
    if(showSpinner){
        DialogLoader()
    }
    if(!showDialog){
        DialogLoader()
    }

    // pointerInput(Unit) installs the tap detector once. Tapping anywhere on the screen clears
    // focus, which takes focus off the search field.
    Column(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                detectTapGestures(onTap = {
                    fManager.clearFocus()
                })
            }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(green500),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BetHeaderComponent(controller)
            Spacer(Modifier.size(10.dp))
            // Column titles: "Jogos" takes the left 60 percent of the width, and "Casa", "Emp" and
            // "Fora" are spread across the right 40 percent.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(gray300)
                    .padding(horizontal = 5.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Row(modifier = Modifier.weight(0.6f),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Text(text = "Jogos", color = slate900, style = MaterialTheme.typography.titleSmall)
                }
                Row(modifier = Modifier.weight(0.4f),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Text(text = "Casa", color = slate900, style = MaterialTheme.typography.titleSmall)
                    Text(text = "Emp", color = slate900, style = MaterialTheme.typography.titleSmall)
                    Text(text = "Fora", color = slate900, style = MaterialTheme.typography.titleSmall)
                }
            }
        }
        Column(modifier = Modifier.fillMaxWidth().background(Color.White)){
            // BasicTextField draws no decoration of its own. The only visual boundary of the
            // search box is the gray underline drawn along the bottom of this padded Box.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 2.dp, top = 14.dp, end = 2.dp, bottom = 4.dp)
                    .drawBehind {
                        // compute a stroke width in px equivalent from Dp
                        val stroke = 1.dp.toPx()
                        // offset to account for half the stroke thickness (so the line is entirely visible)
                        val y = size.height - (stroke / 2)

                        drawLine(
                            color = Color.Gray,
                            start = Offset(0f, y),
                            end = Offset(size.width, y),
                            strokeWidth = stroke
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // Filtering runs synchronously inside onValueChange on every keystroke, over the
                // whole fetched list.
                BasicTextField(
                    value = searchValue,
                    onValueChange = {
                        searchValue = it
                        handleSearchEvent(it)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 4.dp),
                    singleLine = true,
                    maxLines = 1,
                    decorationBox = { innerTextField ->
                        if ((searchValue).isEmpty()) {
                            // Placeholder text that is drawn only while searchValue is empty,
                            // behind the inner text field.
                            Text(
                                "Buscar jogos por nome ou horário",
                                color = Color.Gray,
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                        innerTextField()
                    },
                )
            }
        }

        // weight(1f) makes the list take the height left below the header block and the search
        // box.
        LazyColumn(
            modifier = Modifier.weight(1f),
            state = evListState,
        ){
            // Lazy keys must be unique across the list. Events are keyed by event_id and headers
            // by league name, so the same league name in two header rows, or a repeated event_id,
            // makes the LazyColumn throw.
            items(
                evSearchList.value,
                key = { item ->
                    when(item) {
                        is PrematchGridItemEvent -> item.event_id
                        is PrematchGridItemLeague -> item.league
                    }
                },
                contentType = {"PrematchEvent"}
            ) { item ->
                when (item) {
                    is PrematchGridItemEvent -> PrematchEventItemView(theme, item,
                        { handleOpenEvent(item) },
                        { odd ->
                            handleOddSelected(item, odd)
                        })
                    is PrematchGridItemLeague -> LeagueItemView(theme, item)
                }
            }
        }
    }
}
