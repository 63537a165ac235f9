/*
 * Holds the current password, new password and its confirmation for a change request.
 */
package bet.fabrica.app

data class ChangePassRequest(
    val confirm_pass: String,
    val current_pass: String,
    val new_pass: String
)
