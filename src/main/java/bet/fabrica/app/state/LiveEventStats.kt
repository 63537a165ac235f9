/*
 * Pairs one LiveEventStatsItem for the home side with one for away.
 */
package bet.fabrica.app.state

data class LiveEventStats(
    val home: LiveEventStatsItem,
    val away: LiveEventStatsItem,
)
