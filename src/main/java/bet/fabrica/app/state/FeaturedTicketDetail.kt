package bet.fabrica.app.state

//
// Single ticket detail — same fields as FeaturedTicket but hunches use FeaturedShowHunch
//
data class FeaturedTicketDetail(
    val hash: String,
    val title: String?,
    val description: String?,
    val expires_at: String?,
    val datetime_iso: String?,
    val ticket_cotation: Float,
    val boost_cotation: Float,
    val bet_amount: Float,
    val jackpot: Float,
    val sold_out: Boolean,
    val limit_per_account: Int? = null,  // null when not limited
    val hunches: List<FeaturedShowHunch>,
)
