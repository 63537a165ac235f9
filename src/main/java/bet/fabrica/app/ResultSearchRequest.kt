/*
 * Pairs a non-null modality string with a non-null date string.
 */
package bet.fabrica.app

data class ResultSearchRequest(
    val modality: String,
    val date: String
)
