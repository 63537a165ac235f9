/*
 * Wraps the single user object that validateToken returns on success.
 */
package bet.fabrica.app

data class AuthResponse(
    val user: UserResponse,
)
