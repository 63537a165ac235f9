/*
 * Pairs a token string with a UserResponse describing the logged-in user.
 */
package bet.fabrica.app

data class LoginResponse(
    val token: String,
    val user: UserResponse
)
