/*
 * League header row for the grid; type defaults to "league", not "event".
 */
package bet.fabrica.app

data class PrematchGridItemLeague(
    val league: String,
    val league_icon: String,
    val league_cc: String,
    override val type: String = "league"
    ) : PrematchGridItem()
