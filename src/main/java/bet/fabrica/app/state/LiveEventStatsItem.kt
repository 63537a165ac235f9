/*
 * Holds four integer counts for one side, each non-nullable with no default.
 */
package bet.fabrica.app.state

data class LiveEventStatsItem(
    val escanteios: Int,
    val cartoes_am: Int,
    val cartoes_ve: Int,
    val penaltes: Int,
)
