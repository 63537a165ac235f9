/*
 * Holds one username's cashier summary, where only quantity is an Int and every amount, balance,
 * limit and datetime field stays a String.
 */
package bet.fabrica.app.state

data class BetsCashierResponse(
    val username: String,
    val quantity: Int,
    val entries: String,
    val opened_entries: String,
    val outputs: String,
    val commission: String,
    val releases: String,
    val total: String,
    val balance_simple: String,
    val balance_multiple: String,
    val limit_simple: String,
    val limit_multiple: String,
    val human_datetime: String
)
