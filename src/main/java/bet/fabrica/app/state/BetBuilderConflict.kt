/*
 * Holds groups of integers, each inner list forming one conflict group.
 */
package bet.fabrica.app.state

data class BetBuilderConflict(
    val groups: List<List<Int>>,
)
