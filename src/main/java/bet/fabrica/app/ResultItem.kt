/*
 * Holds one result entry: label, modality, subtitle and its list of detail rows.
 */
package bet.fabrica.app

data class ResultItem(
    val label: String,
    val modality: String,
    val subtitle: String,
    val items: List<ResultItemDetail>
) {
}
