package bet.fabrica.app

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.pm.PackageInfoCompat
import androidx.navigation.NavController
import bet.fabrica.app.state.BetBuilderBlock
import bet.fabrica.app.state.FeaturedTicketContext
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.PinBetReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun showSnackbar(
    scope: CoroutineScope,
    snackbarMessage: MutableState<String>,
    snackbarVisible: MutableState<Boolean>,
    message: String,
    durationMillis: Long = 5000L,
) {
    scope.launch {
        snackbarMessage.value = message
        snackbarVisible.value = true
        delay(durationMillis)
        snackbarVisible.value = false
    }
}

suspend fun handleGetClients(
    loading: MutableState<Boolean>,
    clients: MutableState<List<String>>,
    token: State<String>,
    model: AuthViewModel,
) {
    loading.value = true
    clients.value = getClientNames(token.value, model.operator.value)
    loading.value = false
}

/**
 * Produces text such as "1.2.0 (42)", or a fixed fallback when the package cannot be found.
 */
private fun getAppVersion(context: Context): String {
    return try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        "${packageInfo.versionName} ($versionCode)"
    } catch (e: PackageManager.NameNotFoundException) {
        "versão não identificada"
    }
}

private fun handleSearchMarket(
    markets: MutableState<ResponsePrematchMarket?>,
    loadedMarkets: MutableState<ResponsePrematchMarket?>,
    value: String,
) {
    // An empty query restores the full loaded list.
    if (value.isEmpty()) {
        markets.value = loadedMarkets.value
        return
    }

    // Both the query and each market name go through normalize, so they are matched in the same
    // form.
    val normalizedQuery = normalize(value)

    // Entries that are not PrematchMarketItem are dropped; if nothing is loaded, markets becomes
    // null.
    val filteredMarkets = loadedMarkets.value?.markets
        ?.filterIsInstance<PrematchMarketItem>()
        ?.filter { normalize(it.market).contains(normalizedQuery) }
        .orEmpty()

    markets.value = loadedMarkets.value?.copy(
        markets = filteredMarkets
    )
}

public suspend fun handleRegisterBet(
    loading: MutableState<Boolean>,
    errorMessageHunches: MutableState<List<BetHunchErrorItem>>,
    gameList: State<List<HunchModel>>,
    gameListBuilder: State<List<BetBuilderBlock>>,
    hasError: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    clientName: MutableState<String>,
    pinBet: State<PinBetReference?>,
    token: State<String>,
    model: AuthViewModel,
    context: Context,
    ticketId: State<String>,
    ticketCode: MutableState<String>,
    featuredContext: State<FeaturedTicketContext?>,
    betRegistered: MutableState<BetTicketResponse?>,
    scope: CoroutineScope,
    snackbarMessage: MutableState<String>,
    snackbarVisible: MutableState<Boolean>,
    navController: NavController,
    hasTicketCode: Boolean,
) {
    // Guards against re-entry: loading is set before validation, so a second tap during any step,
    // including the network call, returns at once.
    if (loading.value) return

    errorMessageHunches.value = emptyList()
    loading.value = true

    if (gameList.value.isEmpty() && gameListBuilder.value.isEmpty()) {
        hasError.value = true
        val message = "Selecione os jogos para continuar"
        errorMessage.value = message
        loading.value = false
        showSnackbar(scope, snackbarMessage, snackbarVisible, message)
        return
    }

    // The placeholder label is compared as literal text, so it must match the picker's initial
    // value exactly.
    if (clientName.value == "Selecione um cliente:") {
        hasError.value = true
        val message = "Informe o cliente do jogo"
        errorMessage.value = message
        loading.value = false
        showSnackbar(scope, snackbarMessage, snackbarVisible, message)
        return
    }

    // Null when no pin bet is set; otherwise the pin is sent as text.
    val pin = if (pinBet.value != null) pinBet.value!!.pin.toString() else null

    // Bet builder selections are sent as regular hunches marked with the "builder" key
    val hunchesBuilder = gameListBuilder.value.flatMap { block ->
        block.selections.map { selection ->
            HunchModel(
                id = selection.id,
                id_event = block.event_id,
                id_league = block.league_id,
                league = block.league,
                sport = block.sport,
                home = block.home,
                away = block.away,
                type = block.type,
                live = false,
                id_odd = selection.odd_id,
                price = selection.price,
                bet_name = selection.market,
                bet_option = selection.option,
                baseLine = "0",
                points = "0",
                id_market = selection.mk_id,
                id_operator = selection.op_id,
                key = "builder"
            )
        }
    }

    // Regular hunches come first, followed by builder selections in block order.
    val gameListPrepared = gameList.value + hunchesBuilder

    val response = registerTicket(
        token.value,
        model.operator.value,
        getAppVersion(context),
        BetRequest(
            pinPromo = pin,
            ticketId = ticketId.value,
            clientName = clientName.value,
            paymentMethod = "multiple",
            hasTicketCode = hasTicketCode,
            hunches = gameListPrepared,
            ticketCode = if (hasTicketCode && ticketCode.value.isNotEmpty()) ticketCode.value else null,
            cuponHash = featuredContext.value?.hash,
        )
    )

    if (response.status) {
        val ticketResponse = response.content
        if (ticketResponse == null) {
            loading.value = false
            val message = "Não foi possível ler a resposta do registro"
            hasError.value = true
            errorMessage.value = message
            showSnackbar(scope, snackbarMessage, snackbarVisible, message)
            return
        }

        // A pending payment is handled by the screen before the ticket is shown
        if (ticketResponse.check_payment && ticketResponse.payment_id != null) {
            // Selections are kept and no navigation happens; setting betRegistered hands the
            // ticket to the screen.
            loading.value = false
            betRegistered.value = ticketResponse
            return
        }

        finishBet(
            model = model,
            loading = loading,
            navController = navController,
            ticketResponse = ticketResponse,
        )
    } else {
        if (response.error.isNotEmpty()) {
            loading.value = false
            hasError.value = true
            errorMessage.value = response.error
            showSnackbar(scope, snackbarMessage, snackbarVisible, response.error)
        }

        // Hunch errors are applied even when no general error message came back.
        if (response.hunch_errors.isNotEmpty()) {
            errorMessageHunches.value = response.hunch_errors
        }
    }

    println("-- handle register bet --- ")
}

private suspend fun finishBet(
    model: AuthViewModel,
    loading: MutableState<Boolean>,
    navController: NavController?,
    ticketResponse: BetTicketResponse,
) {
    model.clearBetSelections()

    delay(650)

    loading.value = false

    // NavController must be used on the main thread, and the caller may be on another dispatcher.
    withContext(Dispatchers.Main) {
        navController?.navigate("bet-ticket/${ticketResponse.ticket_id}") {
            // If this ticket's route is already on the back stack, entries above it are popped and
            // that entry is kept; otherwise nothing is popped before the push.
            popUpTo("bet-ticket/${ticketResponse.ticket_id}") { inclusive = false }
        }
    }
}
