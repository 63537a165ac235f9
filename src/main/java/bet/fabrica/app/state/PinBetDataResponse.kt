/*
 * Immutable value holding a pin, the amounts as strings, and a list of PinHunchData.
 */
package bet.fabrica.app.state

data class PinBetDataResponse(
    val pin: Int,
    val client_name: String,
    val bet_amount: String,
    val award_amount: String,
    val hunches: List<PinHunchData>
)
