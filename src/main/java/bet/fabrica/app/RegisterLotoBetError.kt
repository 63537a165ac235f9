/*
 * Holds an optional error message, a pule-error flag and optional pule errors.
 */
package bet.fabrica.app

data class RegisterLotoBetError(
    val error: String?,
    val has_pule_error: Boolean,
    val pule_errors: List<LotoPuleErrorItem>?,
)
