/*
 * Groups id, label and base with init and end integers and LotoMultiplierItem entries.
 */
package bet.fabrica.app

data class LotoDetail(
    val base: String,
    val end: Int,
    val id: String,
    val init: Int,
    val label: String,
    val multipliers: List<LotoMultiplierItem>
)
