/*
 * Holds one league entry under a string key; early_payout defaults to false when omitted.
 */
package bet.fabrica.app

data class LeagueGroupItem(
    val key: String, val league: String, val league_id: Int, val early_payout: Boolean = false
)
