/*
 * Holds a modality's id, name, sizes, regex sample, integer multiplier and award groups.
 */
package bet.fabrica.app

data class JbModality(
    val id: String,
    val name: String,
    val size: String,
    val hunch_size: Int,
    val regex_sample: String,
    val multiplier: Int,
    val awards_group: List<JbModalityAward>
)
