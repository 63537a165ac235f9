/*
 * Keeps the live grid of leagues and their events in a Compose snapshot list, fed by the socket
 * grid subscription. On construction it connects and joins the grid list. For each JSON payload it
 * parses a league list with Gson, then filters and reprices it with the current settings in
 * sanitizeParseLeague. The result is merged into the existing list on the main dispatcher. Nothing
 * is shown until setSettings has been called, because without settings the sanitized list is
 * empty.
 */
package bet.fabrica.app.model

import android.util.Log

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import bet.fabrica.app.socket.SocketManager
import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.state.BetLiveGridEvent
import bet.fabrica.app.state.BetLiveLeague
import bet.fabrica.app.state.LiveMainMarketOdd

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class LiveGridViewModel : ViewModel() {
    private val decimalFormat = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))
    /**
     * Mutated only inside coroutines on Dispatchers.Main; leagues exposes it read-only so Compose
     * can observe the changes.
     */
    private val _leagues = mutableStateListOf<BetLiveLeague>()

    val leagues: List<BetLiveLeague>
        get() = _leagues

    private val _dataReceived = MutableStateFlow(false)
    val dataReceived = _dataReceived.asStateFlow()

    private val _settings = MutableStateFlow<BetAppSettings?>(null)

    val settings = _settings.asStateFlow()

    private val gson = Gson()

    /**
     * Without settings this returns an empty list, so the grid stays empty until setSettings is
     * called.
     */
    private fun sanitizeParseLeague(leagues: List<BetLiveLeague>) : List<BetLiveLeague>{

        if (settings.value != null){

            var newList = mutableListOf<BetLiveLeague>()
            // The percentage of this single live_markets entry is added to every main-market odd,
            // whatever that odd's mk_id is.
            val percentResult = settings.value!!.live_markets.firstOrNull{ market -> market.reference == "1665068283"}
            leagues.forEach { league ->
                //aplicar filtro primeiro
                var canShowLeague = true
                val matchesOnlyLeagues = settings.value!!.live_only_leagues.contains(league.league_identifier.toString())
                // An empty live_only_leagues allows every league; otherwise only the listed
                // identifiers pass. live_block_leagues then removes a league even if it is listed.
                if(settings.value!!.live_only_leagues.isEmpty() || matchesOnlyLeagues){
                    canShowLeague = true
                }else{
                    canShowLeague = false
                }

                if(settings.value!!.live_block_leagues.contains(league.league_identifier.toString())){
                    canShowLeague = false
                }

                if(!canShowLeague){
                    return@forEach
                }

                // Events whose passed_time is greater than this are dropped; a limit of 90 gives
                // 5400, so an event at 5401 is skipped.
                val timeLimitToSeconds = (settings.value!!.live_time_limit * 60)

                var events = mutableListOf<BetLiveGridEvent>()
                league.match.forEach { event ->
                    //se o evento estiver bloqueado
                    if(settings.value!!.live_block_events.contains(event.event_id)){
                        return@forEach
                    }

                    if (event.passed_time > timeLimitToSeconds){
                        return@forEach
                    }


                    var markets = mutableListOf<LiveMainMarketOdd>()

                    // Unlike the single-event view, blocked markets stay in the list here, as
                    // suspended odds at "1.0", instead of being removed.
                    event.mercado_principal.odds.forEach { odd ->
                        if (settings.value!!.live_block_markets.contains(odd.mk_id)){
                            markets += odd.copy(suspended = true, cotacao = "1.0")
                            return@forEach
                        }
                        val originalOdd = odd.cotacao.toFloat()
                        // This is the same markup as in the event view: cotacao 1.50 with 0 + 5 +
                        // 5 = 10 percent becomes 1.65. A result under live_block_below is
                        // suspended, and one over live_lock_above is capped.
                        var result = originalOdd + ((percentResult?.percentage ?: 0) + settings.value!!.live_percent + settings.value!!.live_user) / 100f * originalOdd

                        if (result < settings.value!!.live_block_below){
                            markets += odd.copy(suspended = true, cotacao = "1.0")
                            return@forEach
                        }

                        if (result > settings.value!!.live_lock_above){
                            result = settings.value!!.live_lock_above
                        }

                        val resultFormatted = decimalFormat.format(result)
                        markets += odd.copy(cotacao = resultFormatted)
                    }
                    events += event.copy(mercado_principal = event.mercado_principal.copy(odds = markets))
                }
                // Leagues left with no events after filtering are dropped from the grid.
                if (events.isNotEmpty()){
                    newList += BetLiveLeague(league.ref, league.league, league.league_id, league.league_identifier, events)

                }
            }
            return newList
        }else{
            return emptyList()
        }

    }


    init {
        Log.d("LIVE-VIEW-MODEL", "Initiate")
        SocketManager.connectSocket {
            SocketManager.joinGridList { data ->
                try {

                    // The TypeToken keeps the generic List<BetLiveLeague> element type, so Gson
                    // builds BetLiveLeague items.
                    val type = object : TypeToken<List<BetLiveLeague>>() {}.type
                    val parsed: List<BetLiveLeague> = gson.fromJson(data, type)
                    Log.d("LIVE-GRID", "RECEIVE DATA")
                    val newList = sanitizeParseLeague(parsed)

                    // Parsing and filtering run on the thread of the socket callback; only the
                    // snapshot-list writes are posted to the main dispatcher.
                    viewModelScope.launch(Dispatchers.Main) {
                        _dataReceived.value = true

                        // Remove ligas que não estão mais presentes
                        _leagues.removeAll { old ->
                            newList.none { it.league_id == old.league_id }
                        }

                        // Atualiza ligas existentes e adiciona novas
                        newList.forEachIndexed { index, new ->
                            val currentIndex =
                                _leagues.indexOfFirst { it.league_id == new.league_id }
                            // Take old [A, B] and new [B, C]. A is removed first, leaving [B]. B
                            // is found at 0 and replaced only if it differs. C is missing and is
                            // inserted at index 1. Existing leagues keep their current position,
                            // so a reordering in the new list is not reflected. coerceAtMost keeps
                            // the insert index within the list size.
                            if (currentIndex == -1) {
                                _leagues.add(index.coerceAtMost(_leagues.size), new) // novo
                            } else {
                                // Writing only on inequality means an unchanged league causes no
                                // list change notification.
                                if (_leagues[currentIndex] != new) {
                                    _leagues[currentIndex] = new // atualiza se mudou
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    // A parse failure empties the grid instead of keeping stale data, and
                    // dataReceived is left as it was.
                    viewModelScope.launch(Dispatchers.Main) {
                        _leagues.clear() // limpa em caso de erro
                    }
                    Log.e("LiveGridViewModel", "Erro ao parsear leagues: ${e.message}")
                }
            }
        }
    }

    fun leaveGridList() {
        Log.d("LIVE-VIEW-MODEL", "Leave grid list")
        onCleared()
    }

    fun setSettings(settings: BetAppSettings){
        println("Setup bet settings")
        _settings.value = settings
    }

    /**
     * Only unsubscribes from the grid list; this method does not close the socket connection.
     */
    override fun onCleared() {
        SocketManager.leaveGridList()
    }

}
