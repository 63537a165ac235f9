/*
 * Wraps a single hunch value, held as a string rather than numbers.
 */
package bet.fabrica.app

data class LotoHunchResponse(
    val hunch: String,
)
