/*
 * Follows one live event over the socket and publishes it as a StateFlow with its odds adjusted by
 * the app settings. The event id comes from the saved state. When it is present, the init block
 * connects the socket and joins that event's room. Each raw JSON update is then parsed with Gson,
 * passed through sanitizeEventData and written to eventState. Settings arrive separately through
 * setSettings and are read again on every update, so updates received before the first call are
 * published unchanged. Leaving through leaveEventLive or onCleared leaves the same room.
 */
package bet.fabrica.app.model

import android.util.Log

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import bet.fabrica.app.socket.SocketManager
import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.state.BetLiveEvent
import bet.fabrica.app.state.LiveEventMarketItem
import bet.fabrica.app.state.LiveEventMarketOdd

import com.google.gson.Gson

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class LiveEventViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Always two decimals with a dot separator, whatever the device locale, so a price reads like
     * "2.20".
     */
    private val decimalFormat = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))

    private val _eventState = MutableStateFlow<BetLiveEvent?>(null)
    val eventState = _eventState.asStateFlow()

    private val _settings = MutableStateFlow<BetAppSettings?>(null)
    val settings = _settings.asStateFlow()

    /**
     * Read once at construction; when the key is absent, no room is joined and leaving does
     * nothing.
     */
    private val eventId: String? = savedStateHandle["event_id"]

    init {
        Log.d("LIVE_EVENT_VM", "ViewModel iniciado com eventId = $eventId")

        // Conecta ao socket e entra na room do evento para receber os updates
        eventId?.let { joinEventRoom(it) }
    }

    private fun joinEventRoom(eventId: String) {

        // The room is joined inside the connect callback, so joining only happens once the connect
        // step has called back.
        SocketManager.connectSocket {
            SocketManager.joinEventRoom(eventId) { rawData ->
                try {
                    val event = parseEvent(rawData)

                    // Atualiza estado
                    _eventState.value = sanitizeEventData(event)

                } catch (e: Exception) {
                    // A malformed update is logged and dropped, and eventState keeps the last good
                    // event.
                    Log.e("LIVE_EVENT_VM", "Erro ao fazer parse do update", e)
                }
            }
        }
    }

    private fun parseEvent(data: String): BetLiveEvent {
        val gson = Gson()
        return gson.fromJson(data, BetLiveEvent::class.java)
    }

    /**
     * Returns a copy with markets filtered and odds repriced. An event that is blocked, or whose
     * passed_seconds exceeds live_time_limit times 60, keeps its other fields but gets an empty
     * market map. Markets with a blocked mk_id are removed entirely. A market is kept only if it
     * has at least one odd, suspended ones included.
     */
    private fun sanitizeEventData(event: BetLiveEvent) : BetLiveEvent{
        if (settings.value != null){
            val timeLimitToSeconds = (settings.value!!.live_time_limit * 60)
            var showEvent = !settings.value!!.live_block_events.contains(event.event_id.toString())
            if (event.passed_seconds > timeLimitToSeconds){
              showEvent = false
            }
            val markets = mutableMapOf<String, LiveEventMarketItem>()
            if(showEvent){

                event.markets.forEach { (key, market) ->
                    if (settings.value!!.live_block_markets.contains(market.mk_id)){
                        println("mercado bloqueado ${market.market}")
                        return@forEach
                    }
                    val specificMarketPercent = settings.value!!.live_markets.firstOrNull { it.reference == market.mk_id }?.percentage ?: 0
                    val percentGlobalLive = settings.value!!.live_percent
                    val percentOfUser = settings.value!!.live_user

                    val mk_odds = mutableListOf<LiveEventMarketOdd>()
                    market.odds.forEachIndexed { index, odd ->
                        val originalOdd = odd.cotacao.toFloat()
                        // The market, global and user percentages are summed into one markup on
                        // the odd. For example, cotacao 2.00 with 4 + 3 + 3 = 10 gives 2.0 +
                        // 10/100 * 2.0 = 2.2, formatted as "2.20".
                        var finalResult = originalOdd + (specificMarketPercent + percentGlobalLive + percentOfUser) / 100f * originalOdd

                        // Odds under the floor stay in the list, suspended (shown locked) at
                        // "1.0".
                        if (finalResult < settings.value!!.live_block_below){
                            mk_odds += odd.copy(suspended = true, price = "1.0")
                            return@forEachIndexed
                        }

                        // Prices above live_lock_above are capped at it, so a limit of 50 turns
                        // 62.4 into "50.00".
                        if (finalResult > settings.value!!.live_lock_above){
                            finalResult = settings.value!!.live_lock_above
                        }

                        val result = decimalFormat.format(finalResult)
                        mk_odds += odd.copy(price = result)
                    }

                    if (mk_odds.isNotEmpty()){
                        markets[key] = market.copy(odds = mk_odds)
                    }
                }
            }
            return event.copy(markets = markets)
        }else{
            // Without settings the event is passed through untouched, with no filtering or markup.
            return event
        }


    }

    /**
     * Leaves the event room by running the onCleared logic directly.
     */
    fun leaveEventLive() {
        Log.d("LIVE_EVENT_VM", "Deixando o evento")
        onCleared()
    }

    fun setSettings(settings: BetAppSettings){
        println("Setup bet settings")
        _settings.value = settings
    }


    override fun onCleared() {
        super.onCleared()
        eventId?.let {
            Log.d("LIVE_EVENT_VM", "ViewModel sendo destruído, saindo da room event_$it")
            SocketManager.leaveEventRoom(it)
        }
    }
}
