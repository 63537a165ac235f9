/*
 * Describes one prematch event row for the grid, pairing home and away teams with their odds.
 */
package bet.fabrica.app

/**
 * type defaults to "event"; early_payout defaults to false.
 */
data class PrematchGridItemEvent(
    val id: Int,
    val event_id: Int,
    val league: String,
    val sport: String,
    val home_id: Int,
    val home: String,
    val home_img: String,
    val away_id: Int,
    val away: String,
    val away_img: String,
    val date: String,
    val count_odd: Int,
    val human_datetime: String,
    val odds: List<PrematchOddItem>,
    val early_payout: Boolean = false,
    override val type: String = "event"
    ) : PrematchGridItem()
