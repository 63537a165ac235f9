/*
 * Covers live betting two ways. One is through the UI over the stub's socket: the grid, an event's
 * page, and adding an odd to the slip. The other calls the view models' private sanitize methods
 * by reflection on hand-built JSON, which checks the live rules read from BetAppSettings: blocked
 * leagues, events and markets, a minute limit, a markup summed from market, global and user
 * percentages, locking below a floor and capping above a ceiling. A last test disconnects and
 * reconnects SocketManager twice and requires a grid update after each connect.
 */
package bet.fabrica.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ActivityScenario
import bet.fabrica.app.model.LiveEventViewModel
import bet.fabrica.app.model.LiveGridViewModel
import bet.fabrica.app.socket.SocketManager
import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.state.BetLiveEvent
import bet.fabrica.app.state.BetLiveLeague
import bet.fabrica.app.state.LiveMarketPercent
import bet.fabrica.app.state.ThemeColors
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 7: live grid and live event over the stub's socket.io, the live odd rules and SocketManager. */
class LiveTest : AppTest() {

    /** A live odd button: clickable, showing a price such as "1.85". */
    private val liveOdd = hasClickAction() and SemanticsMatcher("shows a price") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { Regex("""\d+\.\d\d""").matches(it.text) } == true
    }

    /** The live screens keep receiving updates: the test closes the activity, which leaves the rooms. */
    private fun openLiveGrid(): ActivityScenario<MainActivity> = launchLoggedIn().also {
        // Waits for the home content before opening the drawer, so the menu click does not land on
        // a screen still loading.
        waitForText("Brasil")
        compose.onNodeWithContentDescription("Menu").performClick()
        // The label is matched exactly as spelled, with aoVivo written as one word.
        compose.onNodeWithText("Jogos aoVivo").performClick()
        waitForText("Copa Ao Vivo")
    }

    @Test
    fun liveGridAddsAnOddAndOpensTheEvent() { openLiveGrid().use {
        compose.onNodeWithText("Bahia").assertExists()
        compose.onNodeWithText("1:0 + odds", substring = true).assertExists() // Santos' clock and score
        compose.onAllNodes(liveOdd)[0].performClick() // Santos to win
        waitForText("Palpites: 1")
        compose.onNodeWithText("Santos").performClick()
        waitForText("Total de Gols")
        compose.onNodeWithContentDescription("Goals").assertExists()
    } }

    @Test
    fun liveEventShowsStatsAndMarketsAndAddsAnOdd() { openLiveGrid().use {
        compose.onNodeWithText("Bahia").performClick()
        waitForText("Vencedor do Encontro")
        compose.onNodeWithText("Event ID: 7002").assertExists()
        compose.onNodeWithContentDescription("Corners").assertExists()
        compose.onAllNodesWithText("Fortaleza", substring = true).fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
        compose.onAllNodes(liveOdd)[0].performClick()
        waitForText("Palpites: 1")
    } }

    private fun settings(blockEvents: List<String> = emptyList()) = BetAppSettings(
        "1.0.0", "", "Fabrica Bet", listOf("live"), emptyList(), "", "", "",
        live_block_markets = listOf("99"), live_block_events = blockEvents, live_block_leagues = listOf("2"),
        live_percent = 3, live_user = 2, live_markets = listOf(LiveMarketPercent("1665068283", 5)),
        enabled_sports = listOf(1), mixed_bet = true, prematch_min_value = 1f, prematch_max_value = 500f, prematch_min_quantity = 1,
        prematch_max_quantity = 20, prematch_min_quotation = 1.01f, prematch_max_quotation = 5000f, live_min_value = 1f,
        live_max_value = 200f, live_min_quantity = 1, live_max_quantity = 10, live_min_quotation = 1.01f, live_max_quotation = 1000f,
        live_lock_above = 50f, live_block_below = 1.2f, live_time_limit = 85,
    )

    /**
     * Builds one grid event as JSON in which each odd's od_id joins the event id and its price.
     * passed is passed_time in seconds, so 600 is minute 10 and 6000 is minute 100, past
     * live_time_limit 85.
     */
    private fun gridEvent(id: String, passed: Int, vararg odds: Pair<String, String>) =
        """{"match":"A x B","event_id":"$id","match_id":$id,"league":"L","time_display":"1'","passed_time":$passed,"home":"A","home_flag":"",
        "home_score":"0","away":"B","away_flag":"","away_score":"0","home_new_flag":"","away_new_flag":"","flag_away":"","flag_home":"",
        "mercado_principal":{"name":"Vencedor do Encontro","odds":[${odds.joinToString(",") { (mk, price) ->
            """{"mk_id":"$mk","op_id":"1","od_id":"$id$price","odd":"Casa","suspended":false,"cotacao":"$price"}""" }}]}}"""

    /**
     * Uses the same number for league_id and league_identifier, so the blocking check passes
     * whichever field the rule reads.
     */
    private fun league(identifier: Int, vararg events: String) =
        """{"ref":"r$identifier","league":"Liga $identifier","league_id":$identifier,"league_identifier":$identifier,"match":[${events.joinToString(",")}]}"""

    /**
     * Calls a private one-argument method by name. The Class given must equal the declared
     * parameter type (List for the grid, BetLiveEvent for the event) or getDeclaredMethod throws,
     * and a renamed method fails only at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> sanitize(model: Any, name: String, type: Class<*>, arg: Any): T =
        model.javaClass.getDeclaredMethod(name, type).apply { isAccessible = true }.invoke(model, arg) as T

    @Test
    fun liveGridRulesReachTheOddsTheScreenShows() {
        server
        // League 1 holds event 11 with prices 2.00, 1.00 and 60.00, event 12, and event 13 at 6000
        // seconds. League 2 is in live_block_leagues, and league 3's only odd is on market 99,
        // which live_block_markets lists.
        val json = "[" + league(1, gridEvent("11", 600, "1665068283" to "2.00", "1665068283" to "1.00", "1665068283" to "60.00"),
            gridEvent("12", 600, "1665068283" to "2.00"), gridEvent("13", 6000, "1665068283" to "2.00")) + "," +
            league(2, gridEvent("21", 600, "1665068283" to "2.00")) + "," + league(3, gridEvent("31", 600, "99" to "2.00")) + "]"
        val parsed: List<BetLiveLeague> = Gson().fromJson(json, object : TypeToken<List<BetLiveLeague>>() {}.type)
        // Only this model blocks event 12; settings() otherwise leaves live_block_events empty.
        val model = LiveGridViewModel().apply { setSettings(settings(blockEvents = listOf("12"))) }
        val shown: List<BetLiveLeague> = sanitize(model, "sanitizeParseLeague", List::class.java, parsed)
        // League 2 is blocked; event 12 is blocked and event 13 is past 85 minutes.
        assertEquals(listOf(1, 3), shown.map { it.league_id })
        assertEquals(listOf("11"), shown[0].match.map { it.event_id })
        // +10 % (main market 5, global 3, user 2); below 1.20 locked at 1.0; capped at 50.
        val odds = shown[0].match[0].mercado_principal.odds
        // Worked: 2.00 × 1.10 = 2.20. Then 1.00 × 1.10 = 1.10, which is under live_block_below
        // 1.2, so it comes back as 1.0 and suspended. Finally 60.00 × 1.10 = 66 is over
        // live_lock_above 50, so it is capped at 50.00 but stays open.
        assertEquals(listOf("2.20" to false, "1.0" to true, "50.00" to false), odds.map { it.cotacao to it.suspended })
        assertEquals("1.0" to true, shown[1].match[0].mercado_principal.odds[0].let { it.cotacao to it.suspended }) // blocked market
        // An odd that falls shows ▼ for as long as the arrow stays, past its 500 ms flash.
        val odd = mutableStateOf(odds[0])
        launchLoggedIn().use { scenario ->
            showScreen(scenario) { LiveOddButton(ThemeColors(), odd.value, highlighted = false) {} }
            waitForText("2.20")
            // Moving from 2.20 to 2.10 is a fall, so the button must show ▼.
            odd.value = odd.value.copy(cotacao = "2.10")
            waitForText("▼")
            // Advancing the test clock by 1000 ms, twice the flash, checks that the arrow outlives
            // it.
            compose.mainClock.advanceTimeBy(1000)
            compose.onNodeWithText("▼").assertExists()
        }
    }

    @Test
    fun liveEventRulesReachTheOddsTheScreenShows() {
        server
        // Builds one market keyed by its code; cotacao is a JSON number there while price is a
        // string, and the assertions read price.
        fun market(code: String, vararg prices: Double) =
            """"$code":{"market_code":"$code","market":"M$code","mk_id":"$code","odds":[${prices.joinToString(",") {
                """{"id_od":"$code-$it","odd":"O","suspended":false,"cotacao":$it,"price":"$it"}""" }}]}"""
        // passed_seconds plays the role of the grid's passed_time: 600 is minute 10 and 6000 is
        // minute 100, past the 85 limit.
        fun event(passed: Int) = Gson().fromJson("""{"id":1,"event_id":87,"match_id":7,"unique_id":87,"sport_id":1,"sport_name":"Futebol",
            "date":"","location":"","league":"L","home":"A","home_flag":"","home_new_flag":"","home_scores":"0","away_scores":"0","away":"B",
            "away_flag":"","away_new_flag":"","quantity_odds":4,"passed_seconds":$passed,"time_display":"1'","in_play":true,
            "markets":{${market("1665068283", 2.0, 60.0)},${market("10", 1.1)},${market("99", 2.0)}},
            "stats":{"home":{"escanteios":0,"cartoes_am":0,"cartoes_ve":0,"penaltes":0},"away":{"escanteios":0,"cartoes_am":0,"cartoes_ve":0,"penaltes":0}}}""",
            BetLiveEvent::class.java)
        val model = LiveEventViewModel(SavedStateHandle()).apply { setSettings(settings()) }
        val shown: BetLiveEvent = sanitize(model, "sanitizeEventData", BetLiveEvent::class.java, event(600))
        assertEquals(setOf("1665068283", "10"), shown.markets.keys) // market 99 is blocked
        // 2.0 +10 % = 2.20, 60 capped at 50; market 10 has no own percent: 1.1 +5 % is under 1.20 and locked.
        assertEquals(listOf("2.20", "50.00"), shown.markets.getValue("1665068283").odds.map { it.price })
        assertEquals("1.0" to true, shown.markets.getValue("10").odds[0].let { it.price to it.suspended })
        // Past the time limit, or blocked, the event keeps no market.
        assertTrue(sanitize<BetLiveEvent>(model, "sanitizeEventData", BetLiveEvent::class.java, event(6000)).markets.isEmpty())
        // setSettings swaps the rules on the same model, so the next sanitize call sees event 87
        // blocked without building a new view model.
        model.setSettings(settings(blockEvents = listOf("87")))
        assertTrue(sanitize<BetLiveEvent>(model, "sanitizeEventData", BetLiveEvent::class.java, event(600)).markets.isEmpty())
    }

    @Test
    fun socketStillDispatchesAfterDisconnectAndConnect() {
        server
        // Runs two rounds, so the second proves that updates are still dispatched after a
        // disconnect and a fresh connect, not only on the first connection.
        repeat(2) {
            SocketManager.disconnect()
            val update = CountDownLatch(1)
            // Joins the grid room from inside the connect callback, so joining waits for the
            // connection; the latch counts down on the first payload that names the live league.
            SocketManager.connectSocket { SocketManager.joinGridList { if (it.contains("Copa Ao Vivo")) update.countDown() } }
            // Waits up to ten seconds per round, and the message names the round that failed.
            assertTrue("grid:update after connect #${it + 1}", update.await(10, TimeUnit.SECONDS))
        }
    }
}
