package bet.fabrica.app.state

//
// Stake context — subset of FeaturedTicket
//
data class FeaturedTicketContext(
    val hash: String,
    val title: String?,
    val bet_amount: Float,
    val ticket_cotation: Float,
    val boost_cotation: Float,
)
