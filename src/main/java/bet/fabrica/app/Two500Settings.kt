/*
 * Holds game settings whose numeric fields are typed as Number, so any numeric subtype fits.
 */
package bet.fabrica.app

data class Two500Settings(
    val label: String,
    val use_black_red: Boolean,
    val hunch_length: Number,
    val size: String,
    val bet_amount: Number,
    val awards: List<Number>
)
