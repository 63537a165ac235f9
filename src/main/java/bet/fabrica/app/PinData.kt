/*
 * Holds a status flag, a message and an optional PinJbDataResponse payload.
 */
package bet.fabrica.app

data class PinData(
    val status: Boolean,
    val message: String,
    val content: PinJbDataResponse?
)
