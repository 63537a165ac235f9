/*
 * Data for one bet builder block: an event's teams, league, sport, selections and price.
 */
package bet.fabrica.app.state

data class BetBuilderBlock(
    val event_id: String,
    val league_id: String,
    val league: String,
    val sport: String,
    val home: String,
    val away: String,
    val type: HunchType = HunchType.PREMATCH,
    val selections: List<BetBuilderSelection>,
    val price: String,
)
