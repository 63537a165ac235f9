/*
 * Data holder pairing a simple and a multiple current balance, both doubles.
 */
package bet.fabrica.app

data class CurrentBalancesResponse(
    val current_balance_simple: Double,
    val current_balance_multiple: Double
)
