/*
 * Carries a bet registration error message, plus per-hunch error items that are empty by default.
 */
package bet.fabrica.app

data class RegisterBetError(
    val error: String?,
    val has_hunch_error: Boolean,
    val hunch_errors: List<BetHunchErrorItem> = emptyList()
)
