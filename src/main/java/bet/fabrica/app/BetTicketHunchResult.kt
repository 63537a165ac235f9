/*
 * Immutable per-side match counts: scores, corners by half, cards and penalties.
 */
package bet.fabrica.app

/**
 * Only penalties are nullable, keeping absent distinct from zero.
 */
data class BetTicketHunchResult(
    val score_home_ft: Int, val score_away_ft: Int,
    val score_home_ht: Int, val score_away_ht: Int,
    val corners_home_1h: Int, val corners_away_1h: Int,
    val corners_home_2h: Int, val corners_away_2h: Int,
    val yellow_cards_home: Int, val yellow_cards_away: Int,
    val red_cards_home: Int, val red_cards_away: Int,
    val penalties_home: Int?, val penalties_away: Int?
)
