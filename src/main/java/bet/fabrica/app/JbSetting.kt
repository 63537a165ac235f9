/*
 * Immutable settings made of boolean flags, a float minimum amount, and integer minimum and
 * maximum hunch counts.
 */
package bet.fabrica.app

data class JbSetting(val bet_enabled: Boolean, val gift_number_enabled: Boolean,
                     val min_amount_gift_number: Float, val min_qtd_hunches: Int,
                     val max_qtd_hunches: Int, val pay_default: Boolean,
                     val pay_pix: Boolean)
