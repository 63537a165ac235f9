/*
 * Pairs a date string with a list of JbLottery entries.
 */
package bet.fabrica.app

data class JbLotteriesResponse(
    val date: String,
    val lotteries: List<JbLottery>
)
