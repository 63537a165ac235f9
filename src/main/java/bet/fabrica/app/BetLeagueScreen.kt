/*
 * Shows the league groups for a chosen sport as a Compose screen, loading the groups and the
 * cashier balances over the Retrofit service on the IO dispatcher. On entry, BetLeagueScreen's
 * LaunchedEffect builds the sport list from betAppSettings. It then either calls handleGetLeagues,
 * which goes through getLeagues into authViewModel.setLeagueGroups and then refreshBalances, or,
 * when the view model already holds groups, only refreshes balances. The loading and
 * leagueErrorConnection states are created in BetLeagueScreen and passed to handleGetLeagues and
 * LeagueListHeader, which both read and write them. The UI is a read-only sport picker with a
 * dropdown, above a LazyColumn whose first item is a header that shows either a retry prompt or an
 * empty message, followed by one item per group.
 */
package bet.fabrica.app

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.gray700
import bet.fabrica.app.ui.theme.orange500
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns the parsed body on a successful response and null otherwise. A non-success code and any
 * thrown exception are both logged under the "Balances" tag and become null, so callers only need
 * a null check.
 */
suspend fun loadCurrentBalances(token: String, operator:String): CurrentBalancesResponse? = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService.getCurrentBalances(token, operator)
        if (response.isSuccessful) {
            response.body()
        } else {
            Log.d("Balances", "Erro ao carregar saldos: ${response.code()}")
            null
        }
    }catch (e: Exception){
        Log.d("Balances", "Erro ao carregar saldos: ${e.message}")
        null
    }
}

/**
 * Uses null to mean failure (a non-success code or an exception) and a list to mean success. A
 * successful response with no body becomes an empty list, and handleGetLeagues relies on this
 * difference to tell a connection error from "no games". The service call takes sportId before
 * token and operator.
 */
suspend fun getLeagues(
    token: String,
    operator: String,
    sportId: String,
): List<ResponseLeagueGroup>? = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService.getLeagueGrouped(sportId, token, operator)
        if (response.isSuccessful) {
            // The labelled return leaves only the withContext block, handing the list back as its
            // result.
            return@withContext response.body() ?: emptyList()
        } else {
            Log.d("Leagues", "Erro ao buscar campeonatos: ${response.code()}")
        }
    } catch (e: Exception) {
        Log.d("Leagues", "Erro ao buscar campeonatos: ${e.message}")
        return@withContext null
    }
    // Reached only after a non-success code, because the success and exception paths both return
    // earlier.
    null

}

/**
 * Renders one league group as a clickable header row and an animated list of its leagues; tapping
 * a league row passes that LeagueGroupItem to navigateTo.
 */
@Composable
fun CollapsibleItem(
    item: ResponseLeagueGroup,
    navigateTo: (LeagueGroupItem) -> Unit,
) {
    // The "jogos-do-dia" group is always expanded and can't be collapsed
    val isJogosDoDia = item.key == "jogos-do-dia"
    // Keyed by item.key, so each group keeps its own open or closed flag across recomposition and
    // configuration changes, and a group never picks up another group's flag. It starts true only
    // for the fixed group.
    var expandedState = rememberSaveable(item.key) { mutableStateOf(isJogosDoDia) }
    // The fixed group reads as expanded whatever its stored flag holds.
    val expanded: Boolean = when {
        isJogosDoDia -> true
        else -> expandedState.value
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 0.dp)
            .background(Color.Gray),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The background gradient has startY at infinity and endY at 0, so it runs from the bottom
        // up: the first colour sits at the bottom edge and the last at the top.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !isJogosDoDia) {
                    // Runs only for groups other than the fixed one, because the clickable is
                    // disabled for that group.
                    expandedState.value = !expandedState.value
                }
                .padding(vertical = 0.dp)
                .shadow(1.dp)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFFEFEFEF),
                            Color(0xFFDADADA),
                            Color(0xFFD7D5D5),
                        ),
                        startY = Float.POSITIVE_INFINITY,
                        endY = 0f,
                    )
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.size(5.dp))
            AsyncImage(
                model = item.icon,
                contentDescription = "icon",
                modifier = Modifier
                    .height(height = 25.dp)
                    .width(width = 25.dp)
            )
            // weight(1f) makes the label take all leftover width, which pushes the expand icon to
            // the right end of the row.
            Text(
                text = item.label,
                modifier = Modifier
                    .weight(1f)
                    .padding(10.dp),
                style = MaterialTheme.typography.titleMedium
            )
            Icon(
                imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null
            )
        }

        // Animates the league list in and out whenever expanded changes; while it is hidden, the
        // league rows are not composed.
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Emits one clickable row per league in the order of item.items, each followed by
                // a divider.
                item.items.forEach { leagueItem ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                navigateTo(leagueItem)
                            }
                            .padding(horizontal = 5.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = leagueItem.league,
                            color = gray700,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // The orange "P.A" badge appears only for leagues whose early_payout is
                        // true.
                        if (leagueItem.early_payout) {
                            Spacer(modifier = Modifier.size(6.dp))
                            Box(
                                modifier = Modifier
                                    .background(orange500, shape = RoundedCornerShape(3.dp))
                                    .padding(horizontal = 5.dp, vertical = 1.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Text(
                                    text = "P.A",
                                    color = Color.White,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                    HorizontalDivider(thickness = 1.dp)
                }
            }
        }
    }
}

/**
 * Reads the token, settings, cached league groups and selected sport from the view model in
 * LocalAuth. It shows AppLoader until the first LaunchedEffect run finishes, then shows the picker
 * and the league list.
 */
@Composable
fun BetLeagueScreen(
    controller: NavController? = null,
    sportId:  String? = null,
    modifier: Modifier = Modifier) {

    val authViewModel = LocalAuth.current;
    val context = LocalContext.current;
    // True while handleGetLeagues runs; it draws the DialogLoader overlay above the screen.
    val loading = remember { mutableStateOf(false) }
    var userTk = authViewModel.user_token.collectAsState();
    val isTk = authViewModel.isTokenLoaded.collectAsState()
    val betSettings = authViewModel.betAppSettings.collectAsState()
    val leagues = authViewModel.leagueGroups.collectAsState()
    val sportSelected = authViewModel.selectedSport.collectAsState()
    // Set to true by handleGetLeagues after a failed fetch. LeagueListHeader shows the retry
    // prompt only while this is true and the group list is empty.
    val leagueErrorConnection = remember { mutableStateOf(false) }
    // Holds the options for the sport dropdown and is refilled on each run of the effect.
    val sportList = remember { mutableStateListOf<SportAvailable>() }
    var expandDD by remember { mutableStateOf(false) }
    // Starts true when the view model already holds groups, so a return to this screen shows the
    // cached list at once instead of AppLoader.
    var isLoaded = remember { mutableStateOf(leagues.value.isNotEmpty()) }
    val listLeagues = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // Keyed on isTk.value, so the effect runs on first composition and runs again each time the
    // token-loaded flag changes, and Compose cancels the previous run.
    LaunchedEffect(isTk.value) {

        authViewModel.setTitle("Campeonatos")
        authViewModel.setValidatePinIcon(true)

        // When settings are null the list is left as it is, which is empty on the first run, so
        // the dropdown offers nothing.
        if (betSettings.value != null) {
            sportList.clear()
            // Soccer (id 1) is always added. The other sports are appended in id order 2 to 13,
            // each only if its id is in enabled_sports. For example, enabled_sports of [5, 2]
            // gives FUTEBOL, BASQUETE, TÊNIS, whatever order the ids arrive in.
            sportList.add(SportAvailable("FUTEBOL", "soccer", 1))
            if (betSettings.value!!.enabled_sports.contains(2)) {
                sportList.add(SportAvailable("BASQUETE", "basket", 2))
            }
            if (betSettings.value!!.enabled_sports.contains(3)) {
                sportList.add(SportAvailable("BOXE", "boxe", 3))
            }
            if (betSettings.value!!.enabled_sports.contains(4)) {
                sportList.add(SportAvailable("MMA", "mma", 4))
            }
            if (betSettings.value!!.enabled_sports.contains(5)) {
                sportList.add(SportAvailable("TÊNIS", "tennis", 5))
            }
            if (betSettings.value!!.enabled_sports.contains(6)) {
                sportList.add(SportAvailable("VÔLEI", "volley", 6))
            }
            if (betSettings.value!!.enabled_sports.contains(7)) {
                sportList.add(SportAvailable("ESPORTS", "esports", 7))
            }
            if (betSettings.value!!.enabled_sports.contains(8)) {
                sportList.add(SportAvailable("FUTEBOL AMERICANO", "american-football", 8))
            }
            if (betSettings.value!!.enabled_sports.contains(9)) {
                sportList.add(SportAvailable("BASEBOL", "baseball", 9))
            }
            if (betSettings.value!!.enabled_sports.contains(10)) {
                sportList.add(SportAvailable("SINUCA", "snooker", 10))
            }
            if (betSettings.value!!.enabled_sports.contains(11)) {
                sportList.add(SportAvailable("FUTSAL", "futsal", 11))
            }
            if (betSettings.value!!.enabled_sports.contains(12)) {
                sportList.add(SportAvailable("HANDEBOL", "handball", 12))
            }
            if (betSettings.value!!.enabled_sports.contains(13)) {
                sportList.add(SportAvailable("DARDOS", "darts", 13))
            }
        }

        // Fetches only when no groups are cached; otherwise it keeps the cached list and only
        // refreshes the cashier balances.
        if (leagues.value.isEmpty()) {
            handleGetLeagues(loading, userTk, authViewModel, leagueErrorConnection, sportSelected.value)
        } else {
            refreshBalances(userTk, authViewModel)
        }
        // Set after the awaited fetch, so on a first visit AppLoader stays until the request ends.
        // A failed fetch still reveals the screen, with an empty list and the retry prompt.
        isLoaded.value = true
    }

    if (isLoaded.value) {

        // This overlay is separate from AppLoader: it covers reloads after the screen is visible,
        // such as a sport change or a retry.
        if (loading.value)
            DialogLoader()

        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.White),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 5.dp, vertical = 5.dp)
                    .padding(top = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    // Read-only, and onValueChange ignores input, so the field only displays the
                    // selected sport's name; the menu opens only through the trailing icon.
                    OutlinedTextField(
                        value = sportSelected.value.name,
                        onValueChange = {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(64.dp),
                        readOnly = true,
                        textStyle = TextStyle(
                            fontWeight = FontWeight.Normal,
                        ),
                        label = { Text("Modalidade:") },
                        trailingIcon = {
                            IconButton(onClick = { expandDD = true }) {
                                Icon(
                                    Icons.Default.ArrowDropDown,
                                    contentDescription = "Arrow Icon",
                                    tint = Color.Black,
                                )
                            }
                        }
                    )

                    DropdownMenu(
                        expanded = expandDD,
                        onDismissRequest = { expandDD = false }
                    ) {
                        // Each pick stores the sport in the view model, closes the menu, and
                        // reloads groups in the composition's coroutine scope, so leaving the
                        // screen cancels a pending reload.
                        sportList.forEach { sport ->
                            DropdownMenuItem(
                                text = { SportOptionLabel(sport) },
                                onClick = {
                                    authViewModel.setSelectedSport(sport)
                                    expandDD = false
                                    coroutineScope.launch {
                                        // Passes the tapped sport itself, so the request does not
                                        // depend on when sportSelected picks up the new value.
                                        handleGetLeagues(loading, userTk, authViewModel, leagueErrorConnection, sport)
                                    }
                                },
                            )
                        }
                    }
                }

                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 10.dp),
                    state = listLeagues,
                    contentPadding = PaddingValues(vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The header is always the first list item; it draws the retry prompt, the
                    // empty message, or nothing.
                    item {
                        LeagueListHeader(
                            leagueErrorConnection, leagues, coroutineScope, sportSelected,
                            loading, userTk, authViewModel
                        )
                    }

                    // The list is read once, so the item keys and the indexOf lookups in this pass
                    // use the same list. Keys come from group.key and must be unique, because
                    // LazyColumn rejects duplicate keys.
                    val leagueSnapshot = leagues.value
                    items(leagueSnapshot, key = { it.key }) { group ->
                        LeagueGroupItemContent(leagueSnapshot, authViewModel, controller, sportSelected)(this, leagueSnapshot.indexOf(group))
                    }
                }
            }
        }
    } else {
        // Shown only before the first effect run completes; after that, loading is signalled by
        // DialogLoader.
        AppLoader()
    }
}

/**
 * Updates both cashier values, formatted with formatCurrency, only when balances arrive. On
 * failure the previously shown values stay.
 */
private suspend fun refreshBalances(
    userTk: androidx.compose.runtime.State<String>,
    authViewModel: AuthViewModel
) {
    val balances = loadCurrentBalances(token = userTk.value, operator = authViewModel.operator.value)
    if (balances != null) {
        authViewModel.setSingleCashier(formatCurrency(balances.current_balance_simple))
        authViewModel.setMultipleCashier(formatCurrency(balances.current_balance_multiple))
    }
}

/**
 * The order matters: loading is raised, the groups are fetched, the error flag and the stored
 * groups are set, balances are refreshed, and only then is loading cleared. The overlay therefore
 * stays up through both requests.
 */
internal suspend fun handleGetLeagues(
    myLoading: MutableState<Boolean>,
    userTk: androidx.compose.runtime.State<String>,
    authViewModel: AuthViewModel,
    leagueErrorConnection: MutableState<Boolean>,
    sportType: SportAvailable,

    ) {
    myLoading.value = true;
    val leagues = getLeagues(token = userTk.value, operator = authViewModel.operator.value, sportId = sportType.id.toString())
    // An empty but successful result keeps the flag false, so the header shows the "no games"
    // message instead of the retry prompt.
    leagueErrorConnection.value = leagues == null
    // A failure stores an empty list, so groups from a previously selected sport do not stay on
    // screen. Together with the flag above, this makes the header show the retry prompt.
    authViewModel.setLeagueGroups(leagues ?: emptyList())
    refreshBalances(userTk, authViewModel)
    myLoading.value = false;
}

/**
 * Shown when loading failed: the message and a retry button, disabled while a retry runs.
 */
@Composable
fun ReConnect(loading: Boolean, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(all = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Não foi possível carregar os campeonatos. Verifique a conexão.")
        Spacer(modifier = Modifier.size(15.dp))
        // The button's content comes from BetLeagueScreenLabels.retryButtonText, passed as the
        // Button's row content lambda.
        Button(
            onClick = onRetry,
            enabled = !loading,
            content = BetLeagueScreenLabels.retryButtonText
        )
    }
}

/**
 * Draws one of three states above the group items: the retry prompt after a failed fetch with
 * nothing to show, an empty message after a successful fetch with no groups, or nothing when
 * groups exist.
 */
@Composable
private fun LeagueListHeader(
    leagueErrorConnection: MutableState<Boolean>,
    leagues: State<List<ResponseLeagueGroup>>,
    coroutineScope: CoroutineScope,
    sportType: State<SportAvailable>,
    myLoading: MutableState<Boolean>,
    userTk: State<String>,
    authViewModel: AuthViewModel
) {
    if (leagueErrorConnection.value && leagues.value.isEmpty()) {
        // Retry reads sportType.value when tapped, so it reloads whichever sport is selected at
        // that moment.
        ReConnect(false) {
            coroutineScope.launch {
                handleGetLeagues(
                    myLoading,
                    userTk,
                    authViewModel,
                    leagueErrorConnection,
                    sportType.value
                )
            }
        }

    } else {
        // When groups exist, nothing is drawn here, because the groups follow as their own list
        // items.
        if (leagues.value.isEmpty() && !leagueErrorConnection.value) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(all = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(
                    text = "Não há jogos disponíveis no momento",
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }
    }

}

// Sport icons by SportAvailable.slug. None ship with the app, so the logo_icon placeholder shows.
val sportsIcBase64: Map<String, String> = emptyMap()

/**
 * Lays out the sport icon and name in a row. The placeholder and the error image are both
 * logo_icon, so a missing image and a failed one look the same.
 */
@Composable
private fun SportOptionLabel(sport: SportAvailable) = Row {
    AsyncImage(
        model = sportsIcBase64[sport.slug],
        contentDescription = "icon",
        modifier = Modifier
            .padding(end = 5.dp)
            .height(height = 20.dp)
            .width(width = 20.dp),
        placeholder = painterResource(id = R.drawable.logo_icon),
        error = painterResource(id = R.drawable.logo_icon),
    )
    Text(sport.name)
}
