/*
 * Immutable value holding a label, an integer multiplier, an integer weight and a reference
 * string.
 */
package bet.fabrica.app

data class JbModalityAward(val label: String, val multiplier: Int, val ref: String, val weight: Int)
