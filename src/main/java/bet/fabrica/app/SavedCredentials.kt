/*
 * Holds an operator, a username and a password together as one saved login.
 */
package bet.fabrica.app

data class SavedCredentials(
    val operator: String,
    val username: String,
    val password: String    // senha
)
