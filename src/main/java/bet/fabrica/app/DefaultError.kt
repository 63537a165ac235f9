/*
 * Wraps a single error message, which may be null when absent.
 */
package bet.fabrica.app

data class DefaultError(
    val error: String?
)
