/*
 * Holds the app's shared session state as StateFlows and owns the bet slip logic: simple
 * selections, bet builder blocks grouped by event, an optional locked featured ticket, and the
 * derived hunch count, total odd and possible award. Persisted preferences such as the token,
 * printer, theme and print options are read once in init through PrinterPreferences. Each setter
 * updates its flow at once and writes back in viewModelScope. Most slip edits follow one order:
 * drop the featured ticket, change _betSelections or _builderHunches, then call
 * updateBetHunchesSize and calculateCotation, which ends by calling calculatePossibleAward.
 * Printer detection runs separately: it probes the Sunmi inner printer first, then a bound
 * service, and records the result in printerMode.
 */
package bet.fabrica.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.state.BetBuilderBlock
import bet.fabrica.app.state.BetBuilderConfig
import bet.fabrica.app.state.BetBuilderRules
import bet.fabrica.app.state.BetBuilderSelection
import bet.fabrica.app.state.BetBuilderTenantConfig
import bet.fabrica.app.state.BetBuilderTier
import bet.fabrica.app.state.FeaturedTicketContext
import bet.fabrica.app.state.effectiveOdd
import bet.fabrica.app.state.HunchModel
import bet.fabrica.app.state.HunchType
import bet.fabrica.app.state.PinBetReference
import bet.fabrica.app.state.StatusMessageModel
import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.blue500
import bet.fabrica.app.ui.theme.blue600
import bet.fabrica.app.ui.theme.gray700
import bet.fabrica.app.ui.theme.red500
import bet.fabrica.app.ui.theme.red600
import bet.fabrica.app.ui.theme.slate950

import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.min

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(private val printerPreferences: PrinterPreferences) : ViewModel() {
    /**
     * Locale.US makes the decimal separator a dot, so strings formatted here (block prices,
     * totals) parse back with toFloatOrNull in calculateCotation. For example, 1.5f becomes "1.50"
     * and 12f becomes "12.00", always with two decimals.
     */
    private val decimalFormat = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))


    private val _user = MutableStateFlow<UserResponse?>(null)
    val user: StateFlow<UserResponse?> = _user.asStateFlow()

    private val _settings = MutableStateFlow<AppSettings?>(null)
    val appSettings: StateFlow<AppSettings?> = _settings.asStateFlow()

    private val _betSettings = MutableStateFlow<BetAppSettings?>(null)
    val betAppSettings: StateFlow<BetAppSettings?> = _betSettings.asStateFlow()

    private val _fbappId = MutableStateFlow<String?>(null)
    val fbAppId: StateFlow<String?> = _fbappId.asStateFlow()

    private val _themeKey = MutableStateFlow("green")
    val themeKey: StateFlow<String> = _themeKey.asStateFlow()

    private val _initPage = MutableStateFlow("championship")
    val initPage: StateFlow<String> = _initPage.asStateFlow()

    private val _removeAccents = MutableStateFlow(false)
    val removeAccents: StateFlow<Boolean> = _removeAccents.asStateFlow()

    private val _printQrCode = MutableStateFlow(false)
    val printQrCode: StateFlow<Boolean> = _printQrCode.asStateFlow()

    private val _printLogo = MutableStateFlow(true)
    val printLogo: StateFlow<Boolean> = _printLogo.asStateFlow()

    private val _showTeamBadges = MutableStateFlow(true)
    val showTeamBadges: StateFlow<Boolean> = _showTeamBadges.asStateFlow()

    private val _operator = MutableStateFlow("")
    val operator: StateFlow<String> = _operator.asStateFlow()

    private val _logged = MutableStateFlow(false)
    val logged: StateFlow<Boolean> = _logged.asStateFlow()

    /**
     * Holds "esc/pos" (the default and fallback), "sunmi" or "positivo". Only checkPrinterSupport
     * and checkPositivoSupport change it here.
     */
    val _printerMode  = MutableStateFlow("esc/pos")
    val printerMode: StateFlow<String> = _printerMode.asStateFlow()
    /**
     * Re-entry guard for checkPrinterSupport. It is set before binding and cleared on the fallback
     * paths, on disconnect, or once the second probe ends.
     */
    var printerBound = false
    var positivoPrinterBound = false
    private var positivoBound = false

    private val _userToken = MutableStateFlow("")
    val user_token: StateFlow<String> = _userToken.asStateFlow()

    private val _clientDefaultName = MutableStateFlow<String?>(null)
    val clientDefaultName: StateFlow<String?> = _clientDefaultName.asStateFlow()

    private val _pinGiftNumber = MutableStateFlow<String?>(null)
    val pinGiftNumber: StateFlow<String?> = _pinGiftNumber.asStateFlow()

    private val _printerAddress = MutableStateFlow("")
    val printerAddress: StateFlow<String> = _printerAddress.asStateFlow()

    private val _printerName = MutableStateFlow("")
    val printerName: StateFlow<String> = _printerName.asStateFlow()

    // título da página
    private val _pageTitle = MutableStateFlow<String?>(null)
    val pageTitle: StateFlow<String?> = _pageTitle.asStateFlow()

    private val _pageValidatePin = MutableStateFlow<Boolean>(false)
    val pageValidatePin: StateFlow<Boolean> = _pageValidatePin.asStateFlow()

    private val _modalities = MutableStateFlow<List<ModalityItem>>(emptyList())
    val modalities: StateFlow<List<ModalityItem>> = _modalities.asStateFlow()

    private val _two500SelectedContest = MutableStateFlow<Two500Extraction?>(null)
    val two500SelectedContest: StateFlow<Two500Extraction?> = _two500SelectedContest.asStateFlow()

    private val _two500Settings = MutableStateFlow<Two500Settings?>(null)
    val two500Settings: StateFlow<Two500Settings?> = _two500Settings.asStateFlow()

    private val _jbSettings = MutableStateFlow<JbSetting?>(null)
    val jbSettings: StateFlow<JbSetting?> = _jbSettings.asStateFlow()

    private val _lotoTicketId = MutableStateFlow<Int?>(null)
    val lotoTicketId: StateFlow<Int?> = _lotoTicketId.asStateFlow()

    private val _jbTicketId = MutableStateFlow<Int?>(null)
    val jbTicketId: StateFlow<Int?> = _jbTicketId.asStateFlow()

    private val _lotoSelected = MutableStateFlow<LotoSelected?>(null)
    val lotoSelected: StateFlow<LotoSelected?> = _lotoSelected.asStateFlow()

    private val _lotoPuleHunches = MutableStateFlow<List<LotoPuleHunch>>(emptyList())
    val lotoPuleHunches: StateFlow<List<LotoPuleHunch>> = _lotoPuleHunches.asStateFlow()

    private val _lotoPuleErrors = MutableStateFlow<List<LotoPuleErrorItem>>(emptyList())
    val lotoPuleErrors: StateFlow<List<LotoPuleErrorItem>> = _lotoPuleErrors.asStateFlow()

    private val _jbSelectedLotteries = MutableStateFlow<List<JbLottery>>(emptyList())
    val jbSelectedLotteries: StateFlow<List<JbLottery>> = _jbSelectedLotteries.asStateFlow()

    private val _jbSelectedModality = MutableStateFlow<JbModality?>(null)
    val jbSelectedModality: StateFlow<JbModality?> = _jbSelectedModality.asStateFlow()

    private val _jbHunches = MutableStateFlow<List<String>>(emptyList())
    val jbHunches: StateFlow<List<String>> = _jbHunches.asStateFlow()

    private val _jbSelectedAward = MutableStateFlow<JbModalityAward?>(null)
    val jbSelectedAward: StateFlow<JbModalityAward?> = _jbSelectedAward.asStateFlow()

    private val _jbPule = MutableStateFlow<List<JbPuleItem>>(emptyList())
    val jbPule: StateFlow<List<JbPuleItem>> = _jbPule.asStateFlow()

    private val _lotoPule = MutableStateFlow<List<LotoPuleItem>>(emptyList())
    val lotoPule: StateFlow<List<LotoPuleItem>> = _lotoPule.asStateFlow()

    private val _lotoReference = MutableStateFlow("")
    val lotoReference: StateFlow<String> = _lotoReference

    private val _isTokenLoaded = MutableStateFlow(false)
    val isTokenLoaded: StateFlow<Boolean> = _isTokenLoaded.asStateFlow()

    private val _hasPrinterAddress = MutableStateFlow(false)
    val hasPrinterAddress: StateFlow<Boolean> = _hasPrinterAddress.asStateFlow()

    private val _printerOnWork = MutableStateFlow(false)
    val printerOnWork: StateFlow<Boolean> = _printerOnWork.asStateFlow()

    private val _jbCopyHunches = MutableStateFlow<List<CopyBetHunch>>(emptyList())
    val jbCopyBetHunches: StateFlow<List<CopyBetHunch>> = _jbCopyHunches.asStateFlow()

    // Logomarca do app em Bitmap. Derivada — não é persistida.
    private val _appLogoBitmap = MutableStateFlow<Bitmap?>(null)
    val appLogoBitmap: StateFlow<Bitmap?> = _appLogoBitmap.asStateFlow()

    // mostrar modal
    private val _selectedPrematchEvent = MutableStateFlow<PrematchGridItemEvent?>(null)
    val selectedPrematchEvent: StateFlow<PrematchGridItemEvent?> = _selectedPrematchEvent.asStateFlow()

    private val _leagueGroups = MutableStateFlow<List<ResponseLeagueGroup>>(emptyList())
    val leagueGroups: StateFlow<List<ResponseLeagueGroup>> = _leagueGroups.asStateFlow()

    // sport selecionado
    private val _selectedSport = MutableStateFlow<SportAvailable>(
        SportAvailable(
            name = "FUTEBOL",
            slug = "soccer",
            id = 1
        )
    )
    val selectedSport: StateFlow<SportAvailable> = _selectedSport.asStateFlow()

    // busca de bilhete
    private val _ticketSearch = MutableStateFlow<TicketSearchState?>(null)
    val ticketSearch: StateFlow<TicketSearchState?> = _ticketSearch.asStateFlow()

    // betHunches - Seleções de boletos
    private val _betSelections = MutableStateFlow<List<HunchModel>>(emptyList())
    val betSelections: StateFlow<List<HunchModel>> = _betSelections.asStateFlow()

    // Blocos de bet builder (um por evento com mercado em modo construção)
    private val _builderHunches = MutableStateFlow<List<BetBuilderBlock>>(emptyList())
    /**
     * Each block's price is the formatted result of formatBuilderOdd for its selections, and
     * calculateCotation multiplies it into the total as one factor.
     */
    val builderHunches: StateFlow<List<BetBuilderBlock>> = _builderHunches.asStateFlow()

    // Eventos que estão em modo "montar" o próprio bilhete (mutuamente exclusivo
    // com a seleção simples no mesmo evento)
    private val _builderActiveEvents = MutableStateFlow<Set<String>>(emptySet())
    /**
     * An event can be in this set with no block yet, for example right after toggleBuilderMode
     * turns it on and before any pick is made.
     */
    val builderActiveEvents: StateFlow<Set<String>> = _builderActiveEvents.asStateFlow()

    // Bilhete em destaque. Quando não-null, odds e valor ficam travados.
    private val _featuredTicket = MutableStateFlow<FeaturedTicketContext?>(null)
    val featuredTicket: StateFlow<FeaturedTicketContext?> = _featuredTicket.asStateFlow()

    // Configuração de composição do bet builder. null até carregar → usa-se o fallback.
    private val _betBuilderConfig = MutableStateFlow<BetBuilderConfig?>(null)
    val betBuilderConfig: StateFlow<BetBuilderConfig?> = _betBuilderConfig.asStateFlow()


    // Valor da aposta
    private val _betAmount = MutableStateFlow("")
    val betAmount: StateFlow<String> = _betAmount.asStateFlow()

    // total de cotações
    private val _totalCotation = MutableStateFlow("0.00")
    /**
     * Kept as a two-decimal string from decimalFormat. It is "0.00" whenever the slip is empty.
     */
    val totalCotation: StateFlow<String> = _totalCotation.asStateFlow()
    // saldo do cambista
    private val _singleSellerBalance = MutableStateFlow("0,00")
    val singleSellerBalance: StateFlow<String> = _singleSellerBalance.asStateFlow()

    private val _multipleSellerBalance = MutableStateFlow("0,00")
    val multipleSellerBalance: StateFlow<String> = _multipleSellerBalance.asStateFlow()

    // Possível prêmio
    private val _possibleAward = MutableStateFlow("")
    /**
     * Derived only by calculatePossibleAward, as the bet amount times the total odd, capped by the
     * settings.
     */
    val possibleAward: StateFlow<String> = _possibleAward.asStateFlow()

    // quantidade de palpites
    private val _betHunchesSize = MutableStateFlow(0)
    /**
     * Counts each simple selection as one and each builder block as one, whatever the number of
     * selections inside the block.
     */
    val betHunchesSize: StateFlow<Int> = _betHunchesSize.asStateFlow()

    // Custom Theme Colors
    private val _customTheme = MutableStateFlow(ThemeColors())
    val customTheme: StateFlow<ThemeColors> = _customTheme.asStateFlow()

    // PIN BET COPY
    private val _pinBetReference = MutableStateFlow<PinBetReference?>(null)
    val pinBetReference: StateFlow<PinBetReference?> = _pinBetReference.asStateFlow()

    // Palpite de grade aguardando confirmação porque há um destaque ativo. Ao
    // confirmar, o destaque é descartado e este palpite vira o único da nova
    // sessão.
    private val _pendingFeaturedHunch = MutableStateFlow<HunchModel?>(null)
    val pendingFeaturedHunch: StateFlow<HunchModel?> = _pendingFeaturedHunch.asStateFlow()

    /**
     * Loads persisted settings once, after every state above exists (a cached store answers at
     * once, before the suspension). isTokenLoaded is set last, so anything waiting on it sees the
     * token, printer and preferences already filled in.
     */
    init {
        Log.d("AUTH VIEW -INIT","")
        viewModelScope.launch {
            val token   = printerPreferences.loadToken()
            val address = printerPreferences.loadPrinterAddress()
            val name = printerPreferences.loadPrinterName()
            _fbappId.value = printerPreferences.loadFbAppId()
            _operator.value = "${printerPreferences.loadOperator()}"
            _themeKey.value = printerPreferences.loadThemeKey()
            _initPage.value = printerPreferences.loadInitPage()
            _removeAccents.value = printerPreferences.loadRemoveAccents()
            _printQrCode.value = printerPreferences.loadPrintQrCode()
            _printLogo.value = printerPreferences.loadPrintLogo()
            // PrinterLogo.isEnabled mirrors the saved choice, and selectPrintLogo keeps the two in
            // step afterwards.
            PrinterLogo.isEnabled = _printLogo.value
            _showTeamBadges.value = printerPreferences.loadShowTeamBadges()
            // PrinterText.removeAccents is mirrored the same way, and selectRemoveAccents keeps it
            // in step.
            PrinterText.removeAccents = _removeAccents.value
            if (!token.isNullOrEmpty()) {
                // The stored token is raw, and the in-memory flow gets the "Bearer " prefix,
                // matching what saveToken does. An empty or missing token leaves the flow as "".
                _userToken.value = "Bearer $token"
            }
            Log.d("AuthViewModel","Get printer saved")
            // A printer counts as configured only when a non-empty address was saved. A missing
            // name then becomes "".
            if( !address.isNullOrEmpty() ){
                _printerAddress.value = address
                _printerName.value = name ?: ""
                _hasPrinterAddress.value = true
            }
            _isTokenLoaded.value = true
        }
    }

    /**
     * Maps _themeKey to a colour set. "red", "blue" and "black" get their own pair with white text
     * colours, and any other key gets the default ThemeColors(). init does not call this, so
     * customTheme stays at the default until a caller runs it after loading or selectTheme does.
     */
    fun setupTheme(){
        when (_themeKey.value) {
            "red" -> _customTheme.value = ThemeColors(red600, red500, Color.White, Color.White)
            "blue" -> _customTheme.value = ThemeColors(blue600, blue500, Color.White, Color.White)
            "black" -> _customTheme.value = ThemeColors(slate950, gray700, Color.White, Color.White)
            else -> _customTheme.value = ThemeColors()
        }
    }

    /**
     * Probes the inner Sunmi printer service. If it connects, the mode becomes "sunmi". If it
     * throws, or if it does not answer within 1000 ms on the main looper, the probe moves on to
     * checkPositivoSupport.
     */
    fun checkPrinterSupport(context: Context) {
        // A second call while a probe is pending, or after the Sunmi printer was found, returns
        // here because printerBound is still true.
        if (printerBound) return
        printerBound = true

        // Captured by both the callback and the delayed check. It is the only signal that the
        // timeout should not start the fallback.
        var responded = false

        try {
            InnerPrinterManager.getInstance().bindService(context, object : InnerPrinterCallback() {
                override fun onConnected(service: SunmiPrinterService) {
                    responded = true
                    // The binding only served detection, so it is released at once. printerBound
                    // is left true, so later calls return early.
                    _printerMode.value = "sunmi"
                    InnerPrinterManager.getInstance().unBindService(context, this)
                }

                override fun onDisconnected() {
                    printerBound = false
                }
            })
            // Se em 1s não conectou, checa Positivo
            Handler(Looper.getMainLooper()).postDelayed({
                // The timeout runs on the main looper. If no onConnected arrived, the flag is
                // reset before the fallback so that checkPositivoSupport can leave it false.
                if (!responded) {
                    printerBound = false
                    checkPositivoSupport(context)
                }
            }, 1000)
        } catch (e: Exception) {
            // The fallback is also tried when binding throws. printerBound stays true until
            // checkPositivoSupport resets it.
            checkPositivoSupport(context)
        }
    }

    /**
     * Tries to bind an external printer service by explicit class name. If it connects, the mode
     * is "positivo". If binding is refused, throws or disconnects, the mode is "esc/pos". Every
     * exit path clears printerBound.
     */
    fun checkPositivoSupport(context: Context) {
        try {
            val intent = Intent().apply {
                setClassName(
                    "com.xcheng.printerservice",
                    "com.xcheng.printerservice.PrinterService"
                )
            }
            // A false return means the service could not be found or bound, and it is handled just
            // below without waiting for a callback.
            val bound = context.bindService(
                intent,
                object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        // Connecting is enough to pick the mode, so the connection is dropped
                        // right away.
                        _printerMode.value = "positivo"
                        context.unbindService(this)
                        printerBound = false
                    }
                    override fun onServiceDisconnected(name: ComponentName?) {
                        _printerMode.value = "esc/pos"
                        printerBound = false
                    }
                },
                Context.BIND_AUTO_CREATE
            )
            if (!bound) {
                _printerMode.value = "esc/pos"
                printerBound = false
            }
        } catch (e: Exception) {
            _printerMode.value = "esc/pos"
            printerBound = false
        }
    }

    // Sport
    fun setLeagueGroups(groups: List<ResponseLeagueGroup>) { _leagueGroups.value = groups }

    // Sport
    fun setSelectedSport(sport: SportAvailable) { _selectedSport.value = sport }

    // Busca de bilhete
    fun setTicketSearch(search: TicketSearchState) { _ticketSearch.value = search }

    /**
     * True only when a featured ticket is set and its bet_amount is above zero. A null ticket or a
     * 0f amount leaves the amount field editable.
     */
    fun getFeaturedLockedAmount(): Boolean =
        (_featuredTicket.value?.bet_amount ?: 0f) > 0f

    /** Aplica um recarimbo de destaque: assume as seleções e os blocos e
     *  registra o contexto que trava o valor e a odd. */
    fun applyFeaturedTicket(
        context: FeaturedTicketContext,
        hunches: List<HunchModel>,
        blocks: List<BetBuilderBlock>,
    ) {
        _betSelections.value = hunches
        _builderHunches.value = blocks
        _builderActiveEvents.value = blocks.map { it.event_id }.toSet()
        // The context is set after the selections so that calculateCotation, called two lines
        // later, takes the featured effectiveOdd instead of the product of prices.
        _featuredTicket.value = context
        // This is written directly and so bypasses the lock in onBetAmountChange. For example, 25f
        // becomes "25.00". With an amount of 0f, any earlier amount stays.
        if (context.bet_amount > 0f) _betAmount.value = decimalFormat.format(context.bet_amount)
        updateBetHunchesSize()
        calculateCotation()
    }

    // Descarta o recarimbo ativo sem limpar a montagem (as seleções passam a ser
    // editáveis).
    private fun dropFeaturedTicket() {
        _featuredTicket.value = null
    }

    // Config efetiva: a do config carregado ou o fallback cru.
    fun getSellerBuilderConfig(): BetBuilderTenantConfig {
        // Returns the loaded seller config when both the config and its seller part exist; the
        // return inside let leaves the function. Otherwise it builds the disabled fallback below,
        // whose tiers are keyed 2 through 8.
        val config = _betBuilderConfig.value
        config?.let { cfg -> cfg.seller?.let { return it } }
        return BetBuilderTenantConfig(
            enabled = false,
            max_hunches = 4,
            ceiling = 50f,
            tiers = mapOf(
                2 to BetBuilderTier(0.10f, 0.0112f),
                3 to BetBuilderTier(0.15f, 0.05f),
                4 to BetBuilderTier(0.20f, 0.08f),
                5 to BetBuilderTier(0.20f, 0.10f),
                6 to BetBuilderTier(0.20f, 0.12f),
                7 to BetBuilderTier(0.25f, 0.15f),
                8 to BetBuilderTier(0.30f, 0.18f),
            ),
        )
    }

    // Regras efetivas: as do config carregado ou o fallback.
    fun getBuilderRules(): BetBuilderRules = _betBuilderConfig.value?.rules ?: DEFAULT_BUILDER_RULES

    // null volta a cair no fallback.
    fun setBetBuilderConfig(config: BetBuilderConfig?) { _betBuilderConfig.value = config }

    // Alterna o modo "montar" no evento. Ativar desmarca as seleções simples desse
    // evento
    fun toggleBuilderMode(eventId: String) {
        // Any change in builder mode unlocks a featured ticket, so the totals below are recomputed
        // from the selections.
        dropFeaturedTicket()
        val active = _builderActiveEvents.value.toMutableSet()
        // Turning the mode off discards the event's block. Turning it on discards the event's
        // simple picks. For example, with E1 holding a simple pick, toggling E1 on empties E1's
        // simple picks and counts one fewer hunch.
        if (eventId in active) {
            active.remove(eventId)
            _builderHunches.value = _builderHunches.value.filterNot { it.event_id == eventId }
            updateBetHunchesSize()
            calculateCotation()
        } else {
            active.add(eventId)
            _betSelections.value = _betSelections.value.filterNot { it.event_id == eventId }
            updateBetHunchesSize()
            calculateCotation()
        }
        _builderActiveEvents.value = active
    }

    // Marca os eventos como ativos no modo montar.
    fun addBuilderEvents(eventIds: Set<String>) {
        // This is a set union: events already active stay, and duplicates collapse. No blocks are
        // created and no totals are recomputed.
        _builderActiveEvents.value = _builderActiveEvents.value + eventIds
    }

    fun isBuilderActive(eventId: String): Boolean = eventId in _builderActiveEvents.value

    // Salvar token
    fun saveToken(token: String) {
        // Memory gets the prefixed value and storage gets the raw token, so init can rebuild the
        // same "Bearer …" string.
        _userToken.value = "Bearer $token"
        viewModelScope.launch { printerPreferences.saveUserToken(token) }
    }

    // Remove token
    fun clearToken() {
        // An empty string is persisted rather than deleted, and init treats it as no token.
        _userToken.value = ""
        viewModelScope.launch { printerPreferences.saveUserToken("") }
    }

    // Salvar FbAppId
    fun saveFbAppId(token: String) {
        _fbappId.value = token
        viewModelScope.launch { printerPreferences.saveFbAppId(token) }
    }

    // Remove FbAppId
    fun clearFbAppId() {
        _fbappId.value = null
        viewModelScope.launch { printerPreferences.deleteFbAppId() }
    }

    // Salvar o number de operation do usuario
    fun saveOperator(operator: String) {
        _operator.value = operator
        viewModelScope.launch { printerPreferences.saveOperator(operator) }
    }

    fun setTitle(title:String){
        _pageTitle.value = title
    }

    fun setValidatePinIcon(active:Boolean){
        _pageValidatePin.value = active
    }

    // Remove operação
    fun clearOperator() {
        _operator.value = ""
        viewModelScope.launch { printerPreferences.deleteOperator() }
    }

    // IMPRESSORA:
    // Salvar impressora
    fun savePrinter(name: String, address: String) {
        // The flows change immediately and the write happens asynchronously. hasPrinterAddress
        // becomes true even if address is empty, unlike in init.
        _printerAddress.value = address
        _printerName.value = name
        viewModelScope.launch { printerPreferences.savePrinterConnection(name, address) }
        _hasPrinterAddress.value = true
        Log.d("AuthViewModel","Save printer $address")
    }

    fun setModalities(list: List<ModalityItem>) {
        _modalities.value = list
    }

    fun setPrinterWork(status: Boolean) {
        _printerOnWork.value = status
    }

    fun setHunches(hunches: List<String>) {
        _jbHunches.value = hunches
    }

    fun set2P500Contest(contest: Two500Extraction) {
        _two500SelectedContest.value = contest
    }

    fun setSelectedModality(modality: JbModality) {
        _jbSelectedModality.value = modality
    }

    /* ##################################### */
    /* SELETORES PARA SISTEMA DE LOTERIA */
    /* ##################################### */
    // Loto saved of errors
    fun setLotoPuleErrors(list: List<LotoPuleErrorItem>) {
        _lotoPuleErrors.value = list
    }

    fun hasPuleError(id: String):Boolean{
        // Matches on the pule field of the stored errors, not on any item id.
        return _lotoPuleErrors.value.any { it.pule == id }
    }

    // Adiciona item saved of Loto
    fun addLotoPuleItem(item: LotoPuleHunch) {
        // Appends without checking ids, so the same id can appear twice, and removeLotoPuleItem
        // then drops every copy.
        _lotoPuleHunches.value = _lotoPuleHunches.value + item
    }

    // Remove item saved of Loto
    fun removeLotoPuleItem(id: String) {
        // Keeps only the items whose id differs, so all entries with that id go.
        _lotoPuleHunches.value = _lotoPuleHunches.value.filter{ it.id != id }
    }

    // Remove saved of Loto
    fun dropHunches() {
        _lotoPuleHunches.value = emptyList()
    }

    // Selecionar prêmio JB
    fun setJbAward(award: JbModalityAward) {
        _jbSelectedAward.value = award
    }

    // Adiciona item saved of JB
    fun addJbPuleItem(item: JbPuleItem) {
        _jbPule.value = _jbPule.value + item
    }

    // Remove item saved of JB
    fun removeJbPuleItem(id: String) {
        _jbPule.value = _jbPule.value.filter { it.id != id }
    }

    // Remove saved of JB
    fun clearJbPule() {
        _jbPule.value = emptyList()
    }

    // Saldo do cambista
    fun setSingleCashier(value: String) {
        _singleSellerBalance.value = value
    }

    fun setMultipleCashier(value: String) {
        _multipleSellerBalance.value = value
    }

    fun setSelectedLoto(item: LotoSelected) {
        _lotoSelected.value = item
    }

    // Toggle loteria JB
    fun selectJbLottery(lottery: JbLottery) {
        // A lottery is identified by the pair lottery plus extraction_time; other fields are
        // ignored. Selecting a matching pair again removes it, and the stored entry goes, not the
        // argument.
        println(lottery)
        // se já está selecionado, remove; senão, adiciona
        val exists = _jbSelectedLotteries.value.any {
            it.lottery == lottery.lottery &&
                    it.extraction_time == lottery.extraction_time
        }

        if(exists){
            println("retira")
            _jbSelectedLotteries.value = _jbSelectedLotteries.value.filterNot {
                it.lottery == lottery.lottery &&
                it.extraction_time == lottery.extraction_time
            }
        }else{
            println("add")
            _jbSelectedLotteries.value = _jbSelectedLotteries.value + lottery
        }
    }

    /**
     * Clears the lottery picks, hunches and award together, but leaves the selected modality and
     * the JB pule list as they are.
     */
    fun resetJbSelection() {
        _jbSelectedLotteries.value = emptyList()
        _jbHunches.value = emptyList()
        _jbSelectedAward.value = null
    }

    fun selectTheme(theme: String) {
        // Only "red", "blue" and "black" are kept. Any other value, including "green" or an empty
        // string, becomes "green".
        when (theme){
            "red"   -> { _themeKey.value = theme }
            "blue"  -> { _themeKey.value = theme }
            "black" -> { _themeKey.value = theme }
            else    -> { _themeKey.value = "green" }
        }
        // The normalized key is persisted, so init never loads an unknown theme that came from
        // this path.
        viewModelScope.launch { printerPreferences.saveTheme(_themeKey.value) }
        // The colour set is rebuilt after the key change, so customTheme follows at once.
        setupTheme()
    }

    fun selectInitPage(page: String) {
        // Only "today" is kept as given; everything else falls back to "championship" before it is
        // saved.
        when (page){
            "today" -> { _initPage.value = page }
            else    -> { _initPage.value = "championship" }
        }
        viewModelScope.launch { printerPreferences.saveInitPage(_initPage.value) }
    }

    fun selectRemoveAccents(remove: Boolean) {
        _removeAccents.value = remove
        PrinterText.removeAccents = remove
        viewModelScope.launch { printerPreferences.saveRemoveAccents(remove) }
    }

    fun selectPrintQrCode(print: Boolean) {
        _printQrCode.value = print
        viewModelScope.launch { printerPreferences.savePrintQrCode(print) }
    }

    fun selectPrintLogo(print: Boolean) {
        _printLogo.value = print
        PrinterLogo.isEnabled = print
        viewModelScope.launch { printerPreferences.savePrintLogo(print) }
    }

    fun selectShowTeamBadges(show: Boolean) {
        _showTeamBadges.value = show
        viewModelScope.launch { printerPreferences.saveShowTeamBadges(show) }
    }

    // Login
    fun login(user: UserResponse) {
        _user.value = user
        _logged.value = true
    }

    // Logout
    fun logout() {
        // Clears the user, the logged flag and the ticket search. The token, printer and slip are
        // left untouched, and clearToken is a separate call.
        _user.value = null
        _logged.value = false
        _ticketSearch.value = null
    }

    fun setLogged(status: Boolean) {
        _logged.value = status
    }

    fun setLotoTicketId(id: Int) {
        _lotoTicketId.value = id
    }

    fun setJbTicketId(id: Int) {
        _jbTicketId.value = id
    }

    fun set2p500Settings(settings: Two500Settings) {
        _two500Settings.value = settings
    }

    fun setJbSetting(setting: JbSetting?) {
        _jbSettings.value = setting
    }

    // Salvar settings do app
    fun setAppSettings(settings: AppSettings?) {
        _settings.value = settings
    }

    // Setting app
    fun setBetAppSettings(settings: BetAppSettings) {
        Log.d("VIEW","setup settings")
        _betSettings.value = settings
    }

    fun clearAppSettings() {
        _settings.value = null
    }

    fun setCopyHunches(items: List<CopyBetHunch>) {
        _jbCopyHunches.value = items
    }

    fun setAppLogoBitmap(image: Bitmap?) {
        _appLogoBitmap.value = image
    }

    fun setClientDefaultName(name: String) {
        _clientDefaultName.value = name
    }

    fun setPinGiftNumber(number: String) {
        _pinGiftNumber.value = number
    }

    fun clearClientDefaultName() {
        _clientDefaultName.value = null
    }

    fun clearPinGiftNumber() {
        _pinGiftNumber.value = null
    }

    // Evento prematch selecionado
    fun setSelectedPrematchEvent(event: PrematchGridItemEvent) {
        _selectedPrematchEvent.value = event
    }

    // Limpa seleções
    fun clearBetSelections() {
        // Resets the whole slip, both simple and builder parts, and unlocks any featured ticket.
        // The count is set to 0 directly, and calculateCotation then sets the total to "0.00" and
        // recomputes the award.
        dropFeaturedTicket()
        _betSelections.value = emptyList()
        _builderHunches.value = emptyList()
        _builderActiveEvents.value = emptySet()
        _betHunchesSize.value = 0
        calculateCotation()
    }

    // Remove um bloco do bet builder: sai do modo "montar" no evento
    fun removeBuilderBlock(eventId: String) {
        dropFeaturedTicket()
        // The block and the builder mode go together, so later picks on this event go back to
        // simple selections.
        _builderHunches.value = _builderHunches.value.filterNot { it.event_id == eventId }
        _builderActiveEvents.value = _builderActiveEvents.value - eventId
        updateBetHunchesSize()
        calculateCotation()
    }

    // Remove a seleção X de um bloco do bet builder
    fun removeBuilderSelection(eventId: String, oddId: String) {
        dropFeaturedTicket()
        val blocks = _builderHunches.value.toMutableList()
        val index = blocks.indexOfFirst { it.event_id == eventId }
        // The featured ticket was already dropped above, even when no block matches and nothing
        // else changes.
        if (index < 0) return
        val block = blocks[index]
        val newSelections = block.selections.filterNot { it.odd_id == oddId }
        // Removing the last selection removes the block and takes the event out of builder mode.
        // Otherwise the block's price is recomputed from the selections that remain.
        if (newSelections.isEmpty()) {
            blocks.removeAt(index)
            _builderActiveEvents.value = _builderActiveEvents.value - eventId
        } else {
            blocks[index] = block.copy(selections = newSelections, price = formatBuilderOdd(newSelections))
        }
        _builderHunches.value = blocks
        updateBetHunchesSize()
        calculateCotation()
    }

    // Ponto de entrada da grade. Com destaque ativo o palpite não é aplicado:
    // fica pendente até o usuário confirmar a remoção.
    fun selectFromGrid(hunch: HunchModel): StatusMessageModel {
        // While a featured ticket is active the pick is only parked. Reporting allowed=true tells
        // the caller the tap was accepted, and confirmPendingFeaturedHunch or
        // cancelPendingFeaturedHunch then decides.
        if (_featuredTicket.value != null) {
            _pendingFeaturedHunch.value = hunch
            return StatusMessageModel(allowed = true, reason = "")
        }
        return addSelection(hunch)
    }

    // Usuário confirmou: descarta o destaque, esvazia a montagem (inclusive as
    // seleções de builder) e aplica o palpite pendente como origem da nova
    // sessão.
    fun confirmPendingFeaturedHunch() {
        // Without a pending pick this does nothing. Otherwise the slip is emptied first so that
        // addSelection starts a fresh slip holding only this pick.
        val pending = _pendingFeaturedHunch.value ?: return
        _pendingFeaturedHunch.value = null
        dropFeaturedTicket()
        _betSelections.value = emptyList()
        _builderHunches.value = emptyList()
        _builderActiveEvents.value = emptySet()
        addSelection(pending)
    }

    fun cancelPendingFeaturedHunch() {
        _pendingFeaturedHunch.value = null
    }

    // Add/remove betHunches - Regra de Multipla
    fun addSelection(hunch: HunchModel): StatusMessageModel {
        // Adding anything unlocks a featured ticket first, including when the pick is handed on to
        // addBuilderSelection.
        dropFeaturedTicket()
        // Evento em modo "montar": o palpite vai para o bloco do bet builder
        if (isBuilderActive(hunch.event_id)) {
            return addBuilderSelection(hunch)
        }

        // Evento já tem um bloco no builder — novo palpite daquele evento entra
        // no builder também
        if (_builderHunches.value.any { it.event_id == hunch.event_id }) {
            return addBuilderSelection(hunch)
        }

        // These are the toggle rules for simple picks. For example, with E1 holding odd A, picking
        // A again removes it, and picking B replaces A with B. An event keeps at most one simple
        // pick.
        val alreadySelected = _betSelections.value.any { it.event_id == hunch.event_id && it.odd_id == hunch.odd_id }
        val eventsSelection = _betSelections.value.any { it.event_id == hunch.event_id }

        if (alreadySelected) {
            _betSelections.value = _betSelections.value.filterNot { it.event_id == hunch.event_id && it.odd_id == hunch.odd_id }
        } else {
            if (eventsSelection) {
                _betSelections.value = _betSelections.value.filterNot { it.event_id == hunch.event_id }
                _betSelections.value = _betSelections.value + hunch
            } else {
                _betSelections.value = _betSelections.value + hunch
            }
        }

        // Atualiza Total de opções
        updateBetHunchesSize()
        // Atualiza cotaçao
        calculateCotation()

        return StatusMessageModel(allowed = true, reason = "")
    }

    // Bet builder: acumula/alterna a seleção no bloco do evento e
    // revalida a combinação contra as regras de elegibilidade
    fun addBuilderSelection(hunch: HunchModel): StatusMessageModel {
        // Builder picks need a market id for validation and for the stored selection. Without one
        // the pick is refused and nothing changes.
        val mkId = hunch.mk_id
            ?: return StatusMessageModel(allowed = false, reason = "Mercado sem identificação")

        // Evento já tem palpite de SIMPLES no bilhete: padrão e builder são
        // mutuamente exclusivos no mesmo jogo
        if (_betSelections.value.any { it.event_id == hunch.event_id }) {
            return StatusMessageModel(allowed = false, reason = "Este evento já possui seleções no modo padrão")
        }

        val blocks = _builderHunches.value.toMutableList()
        val index = blocks.indexOfFirst { it.event_id == hunch.event_id }
        val existing = if (index >= 0) blocks[index] else null

        // mesma seleção (mesma odd) já no bloco: destoggle
        if (existing != null && existing.selections.any { it.odd_id == hunch.odd_id }) {
            val filtered = existing.selections.filterNot { it.odd_id == hunch.odd_id }
            if (filtered.isEmpty()) {
                blocks.removeAt(index)
            } else {
                blocks[index] = existing.copy(selections = filtered, price = formatBuilderOdd(filtered))
            }
            _builderHunches.value = blocks
            updateBetHunchesSize()
            calculateCotation()
            return StatusMessageModel(allowed = true, reason = "")
        }

        // valida o bloco inteiro antes de aplicar
        val others = existing?.selections ?: emptyList()
        // The existing selections and the new one are checked together against the effective rules
        // and seller config. A refusal leaves the slip unchanged and returns validation.reason, or
        // a generic message.
        val validation = validateBetBuilder(
            others.map { MinimalSelection(it.mk_id, it.op_id, it.odd_id) },
            MinimalSelection(mkId, hunch.op_id, hunch.odd_id),
            getBuilderRules(),
            getSellerBuilderConfig(),
        )
        if (!validation.allowed) {
            return StatusMessageModel(allowed = false, reason = validation.reason ?: "Combinação não permitida")
        }

        val newSelection = BetBuilderSelection(
            id = hunch.id,
            odd_id = hunch.odd_id,
            mk_id = mkId,
            op_id = hunch.op_id,
            price = hunch.price,
            market = hunch.market,
            option = hunch.option,
        )
        if (index >= 0) {
            // index >= 0 means existing was taken from blocks above. The block's price is then
            // recomputed over all selections.
            val newSelections = existing!!.selections + newSelection
            blocks[index] = existing.copy(selections = newSelections, price = formatBuilderOdd(newSelections))
        } else {
            // A new block takes the first selection's price as given, without formatBuilderOdd.
            // Later edits replace it with the combined odd.
            blocks.add(BetBuilderBlock(
                event_id = hunch.event_id,
                league_id = hunch.league_id,
                league = hunch.league,
                sport = hunch.sport,
                home = hunch.home,
                away = hunch.away,
                type = hunch.type,
                selections = listOf(newSelection),
                price = newSelection.price,
            ))
        }
        _builderHunches.value = blocks

        updateBetHunchesSize()
        calculateCotation()
        return StatusMessageModel(allowed = true, reason = "")
    }

    /**
     * Combines the block's selections with the seller config and the rules' pair_correlation, then
     * formats to two decimals with a dot. For example, a raw 3.456 becomes "3.46".
     */
    private fun formatBuilderOdd(selections: List<BetBuilderSelection>): String =
        decimalFormat.format(
            calculateBetBuilderOdd(selections, getSellerBuilderConfig(), getBuilderRules().pair_correlation)
        )

    /**
     * Collects both flows, so a composable using this recomposes when either list changes. It
     * returns true if the odd is picked as a simple selection or inside the event's block.
     */
    @Composable
    fun observeSelectedHunch(eventId: String, oddId: String): Boolean {
        val selections by betSelections.collectAsState()
        val blocks by builderHunches.collectAsState()
        val simples = selections.any { it.event_id == eventId && it.odd_id == oddId }
        val builder = blocks.any { blk ->
            blk.event_id == eventId && blk.selections.any { it.odd_id == oddId }
        }
        return simples || builder
    }

    /**
     * The same check as observeSelectedHunch, but as a one-off read of the current values, with
     * nothing subscribed.
     */
    fun hasSelectedHunch(eventId: String, oddId: String): Boolean {
        val simples = _betSelections.value.any { it.event_id == eventId && it.odd_id == oddId }
        val builder = _builderHunches.value.any { blk ->
            blk.event_id == eventId && blk.selections.any { it.odd_id == oddId }
        }
        return simples || builder
    }

    /**
     * A single LIVE item among simple picks or blocks makes the whole slip "live", and that choice
     * selects which caps calculateCotation and calculatePossibleAward use.
     */
    fun typeHunches(): String = when {
        _betSelections.value.any { it.type == HunchType.LIVE } -> "live"
        _builderHunches.value.any { it.type == HunchType.LIVE } -> "live"
        else -> "prematch"
    }

    // Calcula o possivel premio
    // atualiza no campo
    private fun calculatePossibleAward(){
        // Non-numeric values count as zero. For example, an amount of "10" with a total of "5.00"
        // gives 50, which is then capped by prematch_maximum_award or live_maximum_award. With no
        // settings loaded, 50 is kept uncapped.
        val settings = betAppSettings.value
        val betAmount = _betAmount.value.toFloatOrNull() ?: 0f
        val totalCotation   = _totalCotation.value.toFloatOrNull() ?: 0f
        val bePossibleAward = betAmount * totalCotation

        val maximumPrize = if( settings != null ){
            if(typeHunches() == "prematch"){
                min(bePossibleAward,settings.prematch_maximum_award)
            }else{
                min(bePossibleAward,settings.live_maximum_award)
            }
        } else bePossibleAward

        _possibleAward.value = decimalFormat.format(maximumPrize)
    }

    // Atualiza o campo de valores
    fun onBetAmountChange(value: String) {
        // Valor preenchido pelo recarimbo de destaque: o campo fica travado.
        if (getFeaturedLockedAmount()) return

        // Accepts digits with an optional dot and at most two decimals: "12", "12.5", "" and "."
        // pass, while "12.345" and "1,5" do not. A rejected value leaves the previous amount, and
        // "." counts as 0 in calculatePossibleAward.
        if (value.matches(Regex("^\\d*\\.?\\d{0,2}\$"))) {
            _betAmount.value = value
            calculatePossibleAward()
        }
    }

    // Faz a conta da quantidade de palpites
    private fun updateBetHunchesSize() {
        // For example, two simple picks plus one block holding three selections give 3.
        _betHunchesSize.value = _betSelections.value.size + _builderHunches.value.size
    }

    // Calcula o total da Cotação:
    private fun  calculateCotation() {
        // The order of checks matters. An empty slip gives "0.00" even if a featured ticket is
        // set. A featured ticket then takes its own effective odd, and only then is the product of
        // prices computed and capped.
        val settings  = betAppSettings.value
        val selections  = _betSelections.value
        val blocks  = _builderHunches.value

        if (selections.isEmpty() && blocks.isEmpty()) {
            _totalCotation.value = "0.00"
            calculatePossibleAward()
            return
        }

        // Bilhete em destaque: a odd total é a do próprio recarimbo, já efetiva,
        // não recalculada localmente
        _featuredTicket.value?.let { featured ->
            _totalCotation.value = decimalFormat.format(featured.effectiveOdd())
            calculatePossibleAward()
            return
        }

        // Seleções simples: produto das odds
        var total = 1f
        // Each simple price and each block price multiplies the total, and an unparseable price
        // counts as 1. For example, "1.50" × "2.00" × a block at "3.00" gives 9.0.
        selections.forEach { total *= it.price.toFloatOrNull() ?: 1f }
        // Blocos do bet builder multiplicam a cotação pelo preço do bloco
        blocks.forEach { total *= it.price.toFloatOrNull() ?: 1f }

        // Aplica o teto de cotação de acordo com o tipo dos jogos
        val maximumsCotation = if(settings != null){
            // The cap follows typeHunches. For example, 9.0 with a prematch_max_quotation of 5 is
            // stored as "5.00". Without settings the product is kept as is.
            if(typeHunches() == "prematch"){
                min(total,settings.prematch_max_quotation)
            }else{
                min(total,settings.live_max_quotation)
            }
        } else {
            total
        }

        // The award is recomputed after every total change, so possibleAward never lags behind
        // totalCotation.
        _totalCotation.value = decimalFormat.format(maximumsCotation)
        calculatePossibleAward()
    }

    // remover item
    fun removeHunchItem(id: String) {
        // Matches on the hunch id and only touches simple selections. Builder blocks are removed
        // through removeBuilderBlock or removeBuilderSelection.
        dropFeaturedTicket()
        _betSelections.value = _betSelections.value.filterNot { it.id == id }
        updateBetHunchesSize()
        calculateCotation()
    }

    fun setPinBetReference(item: PinBetReference) {
        _pinBetReference.value = item
    }

    fun setAllSelections(items: List<HunchModel>) {
        // This does not drop a featured ticket or touch the builder state, so if a featured ticket
        // is set, calculateCotation still shows its odd.
        _betSelections.value = items
        updateBetHunchesSize()
        calculateCotation()
    }

    // Restaura blocos do bet builder (ex.: copiar bilhete antigo) e marca os
    // eventos como em modo montar
    fun setBuilderHunches(blocks: List<BetBuilderBlock>) {
        // Every restored block's event is marked active, and events without a block are dropped
        // from the set. As with setAllSelections, a featured ticket is not dropped.
        _builderHunches.value = blocks
        _builderActiveEvents.value = blocks.map { it.event_id }.toSet()
        updateBetHunchesSize()
        calculateCotation()
    }

    fun dropPinBetReference() {
        _pinBetReference.value = null
    }

} // end auth view
