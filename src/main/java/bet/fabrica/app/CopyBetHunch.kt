/*
 * Describes one wager line of a copied bet: market, awards, hunches, integer cotation and string
 * amounts.
 */
package bet.fabrica.app

data class CopyBetHunch(
    val market: String,
    val market_label: String,
    val awards: String,
    val award_label: String,
    val hunches: String,
    val cotation: Int,
    val bet_amount: String,
    val unit_amount: String,
    val award_amount: String
)
