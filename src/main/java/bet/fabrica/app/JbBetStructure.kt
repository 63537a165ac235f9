/*
 * Bundles a status flag, a nullable response, error text and a list of error items.
 */
package bet.fabrica.app

data class JbBetStructure(
    val status: Boolean,
    val content: JbBetResponse?,
    var error: String,
    var has_pule_error: Boolean,
    var pule_errors: List<LotoPuleErrorItem>

)
