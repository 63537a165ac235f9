/*
 * Holds one bet entry as an immutable data class whose fields besides id are all non-null String,
 * so dates and amounts stay unparsed text.
 */
package bet.fabrica.app

data class BetTicketHunch(
    val id: Int,
    val sport: String,
    val human_datetime: String,
    val match_temp: String,
    val league: String,
    val home: String,
    val away: String,
    val group_opp: String,
    val palpite: String,
    val cotacao: String,
    val award_amount: String,
    val apostado: String,
    val status: String,
    val tipo: String,
    val live_bet_time: String,
    val created_at: String
)
