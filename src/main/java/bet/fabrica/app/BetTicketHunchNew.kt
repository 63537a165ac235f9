/*
 * Holds a bet entry, with nested results and selections, as an immutable data class.
 */
package bet.fabrica.app

data class BetTicketHunchNew(
    val id: Int? = null,
    val bet_mode: String,
    val sport: String,
    val event_id: Int,
    val datetime: String,
    val league: String,
    val home: String,
    val away: String,
    val home_flag: String,
    val away_flag: String,
    val human_datetime: String,
    val status: String,
    val tipo: String,
    val results: BetTicketHunchResult? = null,
    val price: String,
    val market: String? = null,
    val option: String? = null,
    val selections: List<BetTicketHunchSelection>? = null
)
