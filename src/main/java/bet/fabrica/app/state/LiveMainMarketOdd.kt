/*
 * Immutable value holding three *_id strings, odd, cotacao and a suspended flag.
 */
package bet.fabrica.app.state

data class LiveMainMarketOdd(
    val mk_id: String,
    val op_id: String,
    val od_id: String,
    val odd: String,
    val suspended: Boolean,
    val cotacao: String,
)
