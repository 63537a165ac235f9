/*
 * Pairs an allowed flag with an optional reason, which is null unless given.
 */
package bet.fabrica.app

data class BetBuilderValidation(
    val allowed: Boolean,
    val reason: String? = null
)
