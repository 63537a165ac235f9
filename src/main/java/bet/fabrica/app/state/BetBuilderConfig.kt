/*
 * Pairs seller and online tenant settings with shared bet builder rules.
 */
package bet.fabrica.app.state

data class BetBuilderConfig(
    val seller: BetBuilderTenantConfig,
    val online: BetBuilderTenantConfig,
    val rules: BetBuilderRules,
)
