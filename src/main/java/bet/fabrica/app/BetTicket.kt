/*
 * Holds one ticket record with an integer id, many text fields, palpite counts, a seller_pay flag
 * and two lists of hunch entries.
 */
package bet.fabrica.app

/**
 * acertos_palpites and erros_palpites default to zero and hunches to an empty list, so callers may
 * leave them out.
 */
data class BetTicket(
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
    val acertos_palpites: Int = 0,
    val erros_palpites: Int = 0,
    val date_created: String,
    val seller_pay: Boolean,
    val seller_pay_amount: String,
    val human_created_at: String,
    val created_at: String,
    val ticket_url: String,
    val palpites: List<BetTicketHunch>,
    val hunches: List<BetTicketHunchNew> = emptyList()
)
