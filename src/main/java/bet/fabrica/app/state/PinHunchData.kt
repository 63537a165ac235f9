/*
 * Element type of PinBetDataResponse.hunches, with prices and amounts kept as strings. Only mode,
 * mk_id and op_id are nullable, and they default to null, so callers may omit them.
 */
package bet.fabrica.app.state

data class PinHunchData(
    val event_id: String,
    val league_id: String,
    val league: String,
    val sport: String,
    val home: String,
    val away: String,
    val warning: Boolean,
    val odd_id: String,
    val price: String,
    val market: String,
    val option: String,
    val bet_amount: String,
    val award_amount: String,
    val mode: String? = null,
    val mk_id: Int? = null,
    val op_id: Int? = null,
)
