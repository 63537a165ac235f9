/*
 * Loads a prematch event's markets from the API and shows them as collapsible sections whose odds
 * can be picked into the bet slip through the auth view model. PrematchMarketScreen owns all the
 * state. A LaunchedEffect calls loadMarkets, which writes the full list, the displayed list and an
 * error flag, and then opens the first three sections. The search field filters the full list into
 * the displayed list, and two buttons open or close every section. When the event is in builder
 * mode, each odd is checked with validateBetBuilder; blocked odds are dimmed and ignore taps, and
 * a tap on any other odd goes through handleOddSelected.
 */
package bet.fabrica.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.components.BetHeaderComponent
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.HunchType
import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.*
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the request on Dispatchers.IO and returns the parsed body on success. It returns null when
 * the response is not successful (the error body is printed) or when anything throws. A successful
 * response with no body fails the !! inside the try, so that case is caught and also yields null.
 */
suspend fun getPrematchMarkets(token: String, operator: String, eventId: String): ResponsePrematchMarket?{
    return withContext(Dispatchers.IO) {
        try {

            // The service takes the arguments in the order eventId, operator, token, which is not
            // this function's own parameter order.
            val response = RetrofitClient.apiService.getPrematchMarkets(eventId,operator,token)

            // In Retrofit, isSuccessful means an HTTP status in the 2xx range.
            if (response.isSuccessful) {
                response.body()!!
            } else {
                // Mostra o corpo de erro da resposta
                println("Erro na resposta: ${response.errorBody()?.string()}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Logged under the "ModalityPage-GetMod" tag with the exception message; a message of
            // null is logged as the text "null".
            Log.d("ModalityPage-GetMod", e.message.toString())

            null
        }
    }
}
/**
 * The unfiltered response goes to marketData so that search can always filter from the full list;
 * displayData is what is shown. A failed load clears both copies.
 */
suspend fun loadMarkets(
    userToken: State<String>,
    authViewModel: AuthViewModel,
    eventId: String,
    marketsError: MutableState<Boolean>,
    marketData: MutableState<ResponsePrematchMarket?>,
    displayData: MutableState<ResponsePrematchMarket?>,
) {
    // The token and operator are read at call time, so a reload always uses their current values.
    val markets = getPrematchMarkets(userToken.value, authViewModel.operator.value, eventId)
    // The flag is true exactly when the fetch gave null, so a later successful load clears an
    // earlier error.
    marketsError.value = markets == null
    marketData.value = markets
    displayData.value = markets
}

/**
 * Does nothing when no event is selected. Otherwise it raises onRequest, which on this screen is
 * the loading flag that shows DialogLoader, and finishes the pick in a coroutine.
 */
fun handleOddSelected(
    event: State<PrematchGridItemEvent?>,
    onRequest: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    authViewModel: AuthViewModel,
    odd: PrematchMarketOdd,
    context: Context,
) {
    event.value?.let {
        onRequest.value = true
        coroutineScope.launch {
            // The loader stays up for one second before the pick is built and sent.
            delay(1000)

            // Event fields come from the event selected when the tap happened, and odd fields come
            // from the tapped odd. A new random UUID is made on every tap, so two taps on the same
            // odd produce different ids.
            val hunch_item_model = HunchModel(
                UUID.randomUUID().toString(),
                it.event_id.toString(),
                it.league,
                it.league,
                it.sport,
                it.home,
                it.away,
                HunchType.PREMATCH,
                false,
                odd.id.toString(),
                odd.cotation,
                odd.market,
                odd.option,
                "0",
                "0",
                odd.mk_id,
                odd.op_id
            )
            // A refused pick (builder rules, a simple pick on a builder event) is shown to the
            // seller with its reason.
            val status = authViewModel.selectFromGrid(hunch_item_model)
            if (!status.allowed) Toast.makeText(context, status.reason, Toast.LENGTH_SHORT).show()

            // The loading flag is lowered only after selectFromGrid has returned and any refusal
            // toast has been shown.
            onRequest.value = false
        }
    }
}

// Tint of the expand/collapse icons on the green buttons.
private val toggleIconTint = Color(0xFFBFDBFE)

/**
 * Renders one market as a clickable header over an animated list of odd rows. Whether it is open
 * is decided by the caller through expanded and onHeaderClick. Odds are checked for blocking only
 * while isBuilderMode is true.
 */
@Composable
fun PrematchMarketCollapsibleItem(
    expanded: Boolean,
    theme: ThemeColors,
    eventId: String,
    item: PrematchMarketItem,
    isBuilderMode: Boolean = false,
    isOddBlocked: (PrematchMarketOdd) -> Boolean = { false },
    onHeaderClick: () -> Unit = {},
    handleClickOdd: (PrematchMarketOdd) -> Unit = {},
) {
    // The view model tells each row whether its odd is already in the selection for this event.
    val viewModel = LocalAuth.current

    // Mercado todo bloqueado (só tem quando em modo builder ativo)
    val allBlocked = isBuilderMode && item.odds.all { isOddBlocked(it) }

    // Se todos bloqueado, auto-expandir é desabilitado
    val isExpanded = expanded && !allBlocked

    // all on an empty list is true, so in builder mode a market with no odds counts as fully
    // blocked. Its title is grey, it shows the lock, and it stays closed even when its index is in
    // the caller's expanded set.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 0.dp).background(Color.Gray),
    ) {
        // HEADER CLICÁVEL
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onHeaderClick() }
                .padding(vertical = 0.dp).shadow(1.dp).background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFEFEFEF),
                            Color(0xFFDADADA),
                            Color(0xFFD7D5D5),
                        ),
                        startY = Float.POSITIVE_INFINITY,
                        endY = 0f
                    )
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Color.Unspecified lets the title take its color from the titleMedium style; only a
            // fully blocked market is forced to grey.
            Text(
                item.market,
                modifier = Modifier.weight(1f).padding(10.dp),
                style = MaterialTheme.typography.titleMedium,
                color = if (allBlocked) Color.Gray else Color.Unspecified,
            )

            // Ícone de bloqueio se todo mercado bloqueado
            if (allBlocked) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.Gray,
                )
            }

            // The arrow follows isExpanded, not expanded, so a fully blocked market always shows
            // ExpandMore.
            Icon(
                imageVector = if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null
            )
        }

        // CONTEÚDO DO MERCADO (ANIMADO)
        AnimatedVisibility(visible = isExpanded) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
            ) {

                // One row and one divider are drawn per odd, in the order the odds arrive.
                item.odds.forEach { odd ->

                    val isSelected = viewModel.observeSelectedHunch(eventId, odd.id.toString())

                    // Se É o modo builder ativo E está odd bloqueado
                    val isBlocked = isBuilderMode && !isSelected && isOddBlocked(odd)

                    // A selected odd is never counted as blocked, so it keeps full opacity and
                    // stays tappable. Only unselected odds that the builder check rejects are
                    // faded to 0.4.
                    Row(
                        modifier = Modifier.fillMaxWidth().wrapContentHeight()
                            .padding(vertical = 3.dp)
                            .then(
                                if (isBlocked) Modifier.alpha(0.4f) else Modifier
                            ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        Text(
                            text = odd.option,
                            modifier = Modifier.padding(horizontal = 15.dp, vertical = 5.dp).weight(0.8f),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Normal
                        )

                        // Taps on suspended or blocked odds are dropped here. A suspended odd that
                        // is not blocked still uses the normal colors.
                        Button(
                            onClick = {
                                if (!odd.suspended && !isBlocked) {
                                    handleClickOdd(odd)
                                }
                            },
                            contentPadding = PaddingValues(0.dp),
                            shape = RoundedCornerShape(4.dp),
                            modifier = Modifier.fillMaxHeight().weight(0.2f),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = when {
                                    // Blocked is checked first. Because isBlocked already excludes
                                    // selected odds, the blocked and selected cases never both
                                    // hold.
                                    isBlocked -> Color.Gray
                                    isSelected -> theme.secondary
                                    else -> gray950
                                },
                                contentColor = theme.secondaryText
                            )
                        ) {
                            // The label color is read from the current custom theme inside the
                            // button, while the button's contentColor comes from the theme
                            // parameter.
                            val oddTheme = LocalAuth.current.customTheme.collectAsState().value
                            Row(
                                modifier = Modifier.fillMaxSize(),
                                horizontalArrangement = Arrangement.SpaceEvenly,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Blocked odds show a small white lock and a 3 dp gap before the
                                // price.
                                if (isBlocked) {
                                    Icon(
                                        imageVector = Icons.Filled.Lock,
                                        contentDescription = null,
                                        modifier = Modifier.size(12.dp),
                                        tint = Color.White,
                                    )
                                    Spacer(Modifier.size(3.dp))
                                }
                                // The cotation is converted to a Double and formatted with
                                // formatCurrency at 12 sp.
                                Text(
                                    formatCurrency(odd.cotation.toDouble()),
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = oddTheme.secondaryText,
                                    fontWeight = FontWeight.Normal,
                                    fontSize = 12.sp
                                )
                            }
                        }
                        Spacer(Modifier.size(10.dp))

                    }

                    // A 1 dp divider follows every odd row, including the last one.
                    HorizontalDivider(thickness = 1.dp)
                }
            }
        }
    }
}


/**
 * eventId must be non-null by the time the LaunchedEffect runs, because the local loadMarkets
 * unwraps it with !!. navController is passed only to the header.
 */
@Composable
fun PrematchMarketScreen(
    navController: NavController? = null,
    eventId: String? = null,
    modifier: Modifier = Modifier)
{
     val calendar_current = Calendar.getInstance()
     val viewModel = LocalAuth.current
     val context = LocalContext.current
     // The token is kept as State so that loadMarkets reads its value when it runs, not when it
     // was captured.
     val userToken = viewModel.user_token.collectAsState()
     val appSettings by viewModel.appSettings.collectAsState()

     val isTokenLoaded by viewModel.isTokenLoaded.collectAsState()

     val themeState = viewModel.customTheme.collectAsState()
     val theme by themeState

     val clipboardManager = LocalClipboardManager.current

     // This one loading flag is shared with handleOddSelected and PrematchMarketItemContent. When
     // any of them raises it, DialogLoader is shown.
     val loadingState = remember { mutableStateOf(false) }
     var loading by loadingState
     val books = remember { mutableStateOf(emptyList<Any>()) }
     val buy_code = remember { mutableStateOf(false) }
     val buy_code_value = remember { mutableStateOf( "") }

     // The search text is also handed to PrematchMarketItemContent, so both read the same state.
     val textSearchState = remember { mutableStateOf("") }
     var text_search by textSearchState
     var btn_search_state = remember { mutableStateOf("") }


     // Dados dos mercados (exibidos e originais)
     val marketsResponseState = remember { mutableStateOf<ResponsePrematchMarket?>(null ) }
     // The displayed list. Search, expand-all and the lazy list read this one.
     var marketsResponse by marketsResponseState

     val marketsResponseTempState = remember { mutableStateOf<ResponsePrematchMarket?>(null) }
     // The full, unfiltered list. It is the source every search filters from and the value
     // restored when the query is cleared.
     var marketsResponseTemp: ResponsePrematchMarket? by marketsResponseTempState


     // Estados para controlar as seções expandidas
     val expandedMarkets = remember { mutableStateOf<Set<Int>>(setOf()) }

     // False until the first load has finished; while it is false the loader is shown.
     var marketLoading by remember { mutableStateOf(false) }
     val marketErrorState = remember { mutableStateOf(false) }
     var marketError by marketErrorState
     val prematchEventState = viewModel.selectedPrematchEvent.collectAsState()
     val prematchEvent by prematchEventState
     val betBuilderEvents by viewModel.builderActiveEvents.collectAsState()

     val builderHunches by viewModel.builderHunches.collectAsState()

     // True only when the selected event's id, as a string, appears among the events with an
     // active builder.
     val isBuilderOpen = prematchEvent != null &&
             betBuilderEvents.contains(prematchEvent!!.event_id.toString())

     // Recomputed when the builder hunches or the event id change. It is the list of
     // mk_id/op_id/odd_id triples already chosen in this event's builder, or empty when there are
     // none. With no event, the id is the empty string.
     val existingBuilderSelections = remember(builderHunches, prematchEvent?.event_id) {
         val eid = prematchEvent?.event_id?.toString() ?: ""
         builderHunches.find { it.event_id == eid }?.selections
             ?.map { MinimalSelection(it.mk_id, it.op_id, it.odd_id) }
             ?: emptyList()
     }

     // Helper: checa UMA opção individual
     val isOddBlocked: (PrematchMarketOdd) -> Boolean = { odd ->
         if (!isBuilderOpen) {
             false
         } else {
             val eid = prematchEvent?.event_id?.toString() ?: ""
             // An odd that is already selected is never blocked, so it can still be tapped.
             if (viewModel.hasSelectedHunch(eid, odd.id.toString())) {
                 false
             } else {
                 // The candidate is checked against the existing selections, the builder rules and
                 // the seller's builder config. A missing mk_id is sent as 0.
                 val result = validateBetBuilder(
                     existing           = existingBuilderSelections,
                     newSelection       = MinimalSelection(odd.mk_id ?: 0, odd.op_id, odd.id.toString()),
                     rules              = viewModel.getBuilderRules(),
                     tenantConfig       = viewModel.getSellerBuilderConfig()
                 )
                 // The odd is blocked exactly when the validator refuses it.
                 !result.allowed
             }
         }
     }
     // Local wrapper that binds the screen's states. Note the order: the full-list state goes in
     // as marketData and the displayed-list state as displayData.
     suspend fun loadMarkets() {
         loadMarkets(userToken, viewModel, eventId!!, marketErrorState, marketsResponseTempState, marketsResponseState)
     }

     // Coroutines launched from this scope, such as pending picks, are cancelled when the screen
     // leaves composition.
     val coroutineScope = rememberCoroutineScope()

     // Binds the screen's event, loading flag, scope, view model and context, so that rows only
     // have to pass the odd.
     fun handleOddSelected(odd: PrematchMarketOdd) {
         handleOddSelected(prematchEventState, loadingState, coroutineScope, viewModel, odd, context)
     }

     // Filters on every keystroke. An empty query restores the full list unchanged. Any other
     // query is normalized, as is each market name, and then matched with a case-sensitive
     // contains. Entries that are not PrematchMarketItem are dropped.
     fun handleSearchMarket(query: String) {
         if (query.isEmpty()) {
             marketsResponse = marketsResponseTemp
             return
         }
         val normalizedQuery = normalize(query)
         // If the full list is null, the safe call leaves the displayed list null too. Open
         // sections are kept by index, so results shift into the open slots. For example, if
         // sections 0 and 1 are open and the search leaves only the fourth market, that market
         // moves to index 0 and appears open.
         marketsResponse = marketsResponseTemp?.copy(
             markets = marketsResponseTemp?.markets?.filterIsInstance<PrematchMarketItem>()?.filter { market ->
                 normalize(market.market).contains(normalizedQuery, ignoreCase = false)
             } ?: emptyList()
         )
     }

     // Keyed only on isTokenLoaded, so it runs on first composition and again whenever that flag
     // flips. Each run refetches and resets the open sections. A change of eventId alone does not
     // rerun it.
     LaunchedEffect(isTokenLoaded) {
         viewModel.setValidatePinIcon(true)
         loadMarkets()
         // The first three sections start open; an index beyond the end of the list simply matches
         // no item.
         expandedMarkets.value = setOf(0, 1, 2)
         // Set only after the fetch returns, so the loader covers the whole first load, whether it
         // succeeds or fails.
         marketLoading = true
     }

     // The loader shows while a pick is pending or before the first load has finished.
     if (loading || !marketLoading) {
         DialogLoader()
     }

     Box(
         modifier = modifier.fillMaxSize().background(Color.White),
         contentAlignment = Alignment.TopStart
     ) {

         Column(
             verticalArrangement = Arrangement.Center,
             horizontalAlignment = Alignment.Start
         ) {

             Column(
                 modifier = Modifier
                     .fillMaxWidth()
                     .background(green500)
             ) {
                    BetHeaderComponent(navController)
                   Spacer(Modifier.size(10.dp))

                 Row(modifier=Modifier.fillMaxWidth().padding(horizontal = 5.dp), horizontalArrangement =  Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

                     // Each change updates the text and filters right away; there is no debounce.
                     BasicTextField(
                         value = text_search,
                         onValueChange = { text ->
                             text_search = text
                             handleSearchMarket(text)
                         },
                         singleLine = true,
                         textStyle = TextStyle(
                             fontSize = 12.sp,
                             fontWeight = FontWeight.Normal,
                         ),
                         modifier = Modifier
                             .weight(0.8f)
                             .height(35.dp)
                             .clip(RoundedCornerShape(8.dp))
                             .background(color = Color.White)
                             .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
                             .padding(horizontal = 12.dp, vertical = 2.dp),
                         decorationBox = { innerTextField ->
                             Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                                 // The placeholder shows only while the field is empty and sits
                                 // beneath the typed text.
                                 if (text_search.isEmpty()) {
                                     Text(
                                         text = "Pesquisar mercado",
                                         style = TextStyle(
                                             color = Color.Gray,
                                             fontSize = 11.sp,
                                             fontWeight = FontWeight.Normal
                                         )
                                     )
                                 }
                                 innerTextField() // renderiza o texto digitado
                             }
                         }
                     )
                     Spacer(modifier = Modifier.size(5.dp))
                     // Opens every section of the displayed list. For example, five shown markets
                     // give the set {0, 1, 2, 3, 4}. Markets hidden by the search are not counted.
                     Button(onClick = {  val markets = marketsResponse?.markets ?: emptyList()
                         expandedMarkets.value = markets.indices.toSet()
                                      }, modifier = Modifier
                         .weight(0.1f).height(30.dp)
                         .clip(RoundedCornerShape(8.dp)),
                         contentPadding = PaddingValues(horizontal = 5.dp, vertical = 1.dp),
                         colors = ButtonDefaults.buttonColors(
                             containerColor = green600
                         ),
                         shape = RoundedCornerShape(8.dp)
                     ) {
                         Icon(
                             painter = painterResource(id = R.drawable.dropdown),
                             contentDescription = "expand",
                             tint = toggleIconTint,
                             modifier = Modifier.size(17.dp)
                         )

                     }

                     Spacer(modifier = Modifier.size(5.dp))
                     // Closes every section by emptying the set of open indices.
                     Button(onClick = { expandedMarkets.value=setOf()  }, modifier = Modifier
                         .weight(0.1f).height(30.dp)
                         .clip(RoundedCornerShape(8.dp)),
                         contentPadding = PaddingValues(horizontal = 5.dp, vertical = 1.dp),
                         colors = ButtonDefaults.buttonColors(
                             containerColor = green600
                         ),
                         shape = RoundedCornerShape(8.dp)
                     ) {
                         Icon(
                             painter = painterResource(id = R.drawable.dropup),
                             contentDescription = "colapse",
                             tint = toggleIconTint,
                             modifier = Modifier.size(17.dp)
                         )

                     }

                 }
                 Spacer(modifier = Modifier.size(5.dp))
             }

             // Conteúdo rolável
             LazyColumn(
                 modifier = Modifier.padding(top = 10.dp),
                 horizontalAlignment = Alignment.CenterHorizontally
             ) {
                 // CABEÇALHO DA LISTA (Desliza junto com os dados)
                 item {
                     Column(modifier = Modifier
                         .background(color = theme.secondary)
                         .fillMaxWidth().shadow(5.dp, spotColor = Color.Gray)
                     ) {

                         HorizontalDivider(thickness = 1.dp, color = Color(0xFFE4E6EB))

                         // Indicador de Builder ativo
                         if (prematchEvent != null) {
                             // Animates between the purple "BUILDER ATIVO" strip and the blue
                             // "EDITANDO" strip whenever the builder state of the selected event
                             // changes.
                             AnimatedContent(targetState = isBuilderOpen, label = "Builder Mode") { isOpen ->
                                 Row(
                                     modifier = Modifier.fillMaxWidth()
                                         .background(if (isOpen) Color(0xFFEDE7F6) else Color(0xFFF3F2EF)),
                                     verticalAlignment = Alignment.CenterVertically
                                 ) {
                                     // Only the first color of the pair is taken. It colors both
                                     // the 4 dp side bar and the label.
                                     val (bgColor) = remember(isOpen) {
                                         if (isOpen) Pair(Color(0xFF7B1FA2), Color(0xFFEDE7F6))
                                         else Pair(Color(0xFF005BAC), Color(0xFFF3F2EF))
                                     }
                                     Box(modifier = Modifier.size(4.dp).fillMaxHeight().background(bgColor))
                                     Spacer(modifier = Modifier.width(10.dp))
                                     Text(
                                         text = if (isOpen) "BUILDER ATIVO" else "EDITANDO",
                                         style = MaterialTheme.typography.labelSmall,
                                         fontWeight = FontWeight.ExtraBold,
                                         color = bgColor
                                     )
                                 }
                             }
                         }
                         HorizontalDivider(thickness = 1.dp, color = Color(0xFFE4E6EB))

                         Spacer(modifier = Modifier.height(5.dp))
                     }
                 }

                 // Early-payout banner, the "Criar Aposta" switch, and the empty or error state
                 // with its retry.
                 item {
                     // The call returns a function, which is then applied to this item's scope. It
                     // receives the same state holders that this screen reads.
                     PrematchMarketItemContent(
                         viewModel, prematchEventState, isBuilderOpen, themeState, marketsResponseState,
                         marketErrorState, textSearchState, coroutineScope, loadingState, userToken,
                         eventId ?: "", marketsResponseTempState
                     )(this)
                 }


                 // Read from the displayed list, so a search or reload rebuilds the sections
                 // below.
                 val markets = marketsResponse?.markets ?: emptyList()

                 // Sections are keyed by position. A header tap adds its index to the open set or
                 // removes it, and this set is what expanded is checked against.
                 itemsIndexed(markets) { index, market ->

                     PrematchMarketCollapsibleItem(
                         expanded = index in expandedMarkets.value,
                         theme = theme,
                         eventId = prematchEvent?.event_id?.toString() ?: "",
                         item = market,
                         isBuilderMode = isBuilderOpen,
                         isOddBlocked = isOddBlocked,
                         onHeaderClick = {
                             val current = expandedMarkets.value
                             expandedMarkets.value = if (index in current) {
                                 // Removing the index closes the section; the other open sections
                                 // stay as they are.
                                 current - index
                             } else {
                                 // Adding the index opens the section without closing the others.
                                 current + index
                             }
                         },
                         handleClickOdd = { odd ->
                             handleOddSelected(odd)
                         }
                     )

                 }
             }
         }

     }



}
