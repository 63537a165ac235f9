/*
 * Holds one extraction's fields, with bet and award amounts kept as strings rather than numbers.
 */
package bet.fabrica.app

data class Two500Extraction(
    val id: Int,
    val label: String,
    val contest: String,
    val size: String,
    val length: Int,
    val end_datetime: String,
    val can_digit: Boolean,
    val use_black_red: Boolean,
    val bet_amount: String,
    val award_amount: String
)
