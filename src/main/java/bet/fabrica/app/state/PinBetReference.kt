/*
 * Both fields have defaults, so PinBetReference() alone builds a value with pin 1.
 */
package bet.fabrica.app.state

data class PinBetReference(
    val pin: Int = 1,
    val coupon: String = "",
)
