/*
 * Holds the client name, a gift-number flag and value, and the list of bet lines.
 */
package bet.fabrica.app

data class PinJbDataResponse(
    val client_name: String,
    val has_gift_number: Boolean,
    val gift_number: String,
    val hunches: List<PinJbDataHunch>)
