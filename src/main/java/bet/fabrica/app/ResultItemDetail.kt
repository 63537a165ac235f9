/*
 * Holds one detail row of a result: position, result and detail strings.
 */
package bet.fabrica.app

data class ResultItemDetail(
    val position: String,
    val result: String,
    val detail: String
) {
}
