/*
 * Describes one featured event with teams, league, sport, optional date and flag fields, plus a
 * top-level market, option and price beside an optional selections list.
 */
package bet.fabrica.app.state

data class FeaturedIndexHunch(
    val event_id: Int,
    val home: String,
    val away: String,
    val league: String,
    val league_id: Int,
    val sport: String,
    val date: String?,
    val datetime_iso: String?,
    val home_flag: String?,
    val away_flag: String?,
    val market: String?,
    val option: String?,
    val price: String,
    val selections: List<FeaturedIndexSelection>?
)
