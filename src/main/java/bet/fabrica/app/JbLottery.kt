/*
 * Describes one lottery by code, label, extraction time and date-time, all strings.
 */
package bet.fabrica.app

data class JbLottery(
    val lottery: String,
    val label: String,
    val extraction_time: String,
    val datetime: String
)
