/*
 * Wraps a single coupon string for a copy-bet request.
 */
package bet.fabrica.app

data class CopyBetJbRequest(
    val coupon: String
)
