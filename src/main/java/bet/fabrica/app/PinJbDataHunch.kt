/*
 * Holds one bet line of a PinJb response, with its lottery, market, numbers, odd and amounts, and
 * a label string beside each code.
 */
package bet.fabrica.app

data class PinJbDataHunch (
    val id: String,
    val lottery: String,
    val lottery_label: String,
    val hour: String,
    val market: String,
    val market_label: String,
    val hunches: String,
    val odd: Int,
    val unit_amount: Float,
    val award_amount: Float,
    val bet_amount: Float,
    val award: String,
    val award_label: String)
