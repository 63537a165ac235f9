/*
 * Carries only a contest number, held as an Int unlike LotoContest's string.
 */
package bet.fabrica.app

data class LotoHunchRequest(
    val contest: Int,
)
