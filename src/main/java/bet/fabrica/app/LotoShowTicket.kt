/*
 * Wraps a single Int identifier in an immutable value with equality and copy.
 */
package bet.fabrica.app

data class LotoShowTicket(
    val identifier: Int
)
