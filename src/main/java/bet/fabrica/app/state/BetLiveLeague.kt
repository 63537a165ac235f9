/*
 * Groups one league's live BetLiveGridEvent entries under its name, ref and two integer
 * identifiers.
 */
package bet.fabrica.app.state

data class BetLiveLeague(
    val ref: String,
    val league: String,
    val league_id: Int,
    val league_identifier: Int,
    val match: List<BetLiveGridEvent>
)
