/*
 * Holds one live sporting event as an immutable data class, so equality, hashing, copy and
 * toString cover every constructor field, including the markets map and stats.
 */
package bet.fabrica.app.state

data class BetLiveEvent(
    val id                : Int,
    val event_id          : Int,
    val match_id          : Int,
    val unique_id         : Int,
    val sport_id          : Int,
    val sport_name        : String,
    val date              : String,
    val location          : String,
    val league            : String,
    val home              : String,
    val home_flag         : String,
    val home_new_flag     : String,
    val home_scores       : String,
    val away_scores       : String,
    val away              : String,
    val away_flag         : String,
    val away_new_flag     : String,
    val quantity_odds     : Int,
    val passed_seconds    : Int,
    val time_display      : String,
    val in_play           : Boolean,
    val markets           : Map<String, LiveEventMarketItem>,
    val stats             : LiveEventStats,
)
