/*
 * Carries a single pin string as the whole request payload.
 */
package bet.fabrica.app

data class GetPinJbRequest(
    val pin: String
)
