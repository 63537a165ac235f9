/*
 * Holds one featured event's teams, league, times and price, plus an optional nested list of
 * priced selections.
 */
package bet.fabrica.app.state

/**
 * Only sport, event_id, league, home, away and price are non-null; all other fields may be null.
 */
data class FeaturedShowHunch(
    val odd_id: Int?,
    val mk_id: Int?,
    val op_id: Int?,
    val bet_mode: String?,
    val sport: String,
    val event_id: Int,
    val datetime: String?,
    val datetime_iso: String?,
    val human_datetime: String?,
    val league: String,
    val home: String,
    val away: String,
    val home_flag: String?,
    val away_flag: String?,
    val status: String?,
    val tipo: String?,
    val market: String?,
    val option: String?,
    val price: String,
    val selections: List<FeaturedShowSelection>?,
)
