/*
 * Holds an enabled flag, max_hunches, a float ceiling and BetBuilderTier entries keyed by Int.
 */
package bet.fabrica.app.state

data class BetBuilderTenantConfig(
    val enabled: Boolean,
    val max_hunches: Int,
    val ceiling: Float,
    val tiers: Map<Int, BetBuilderTier>
)
