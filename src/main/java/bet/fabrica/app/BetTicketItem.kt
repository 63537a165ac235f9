/*
 * Holds one ticket as flat text fields, where only id and total_palpites are integers.
 */
package bet.fabrica.app

/**
 * Generated equality spans all seventeen fields, so tickets with equal ids but differing status
 * compare unequal.
 */
data class BetTicketItem(
    val id: Int,
    val cupom: String,
    val status: String,
    val valor_apostado: String,
    val retorno_possivel: String,
    val vendedor: String,
    val cliente: String,
    val tipo: String,
    val sport_type: String,
    val classe: String,
    val comicao: String,
    val cotacao: String,
    val total_palpites: Int,
    val bet_amount_formatted: String,
    val award_amount_formatted: String,
    val commission_formatted: String,
    val human_created: String
)
