/*
 * Immutable record of one selection on an event, carrying price, stake and award amounts as
 * strings.
 */
package bet.fabrica.app.state

/**
 * type defaults to PREMATCH, and mk_id, op_id and mode default to null.
 */
data class HunchModel(
    val id: String,
    val event_id: String,
    val league_id: String,
    val league: String,
    val sport: String,
    val home: String,
    val away: String,
    val type: HunchType = HunchType.PREMATCH,
    val warning: Boolean,
    val odd_id: String,
    val price: String,
    val market: String,
    val option: String,
    val bet_amount: String,
    val award_amount: String,
    val mk_id: Int? = null,
    val op_id: Int? = null,
    val mode: String? = null,
)
