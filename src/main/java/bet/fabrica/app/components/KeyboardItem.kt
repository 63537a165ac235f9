/*
 * Pairs a display string with a separate value string; equality compares both.
 */
package bet.fabrica.app.components

data class KeyboardItem(
    val display: String,
    val value: String
)
