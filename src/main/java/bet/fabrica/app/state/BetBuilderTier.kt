/*
 * Holds the two float settings, fixed_percent and item_discount, of one tier.
 */
package bet.fabrica.app.state

data class BetBuilderTier(
    val fixed_percent: Float,
    val item_discount: Float
)
