/*
 * Groups three integers per entry: hits, multiplier and numbers, all required, none defaulted.
 */
package bet.fabrica.app

data class LotoMultiplierItem(
    val hits: Int,
    val multiplier: Int,
    val numbers: Int
)
