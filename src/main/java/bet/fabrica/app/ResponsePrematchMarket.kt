package bet.fabrica.app

/**
 * markets is var, so it can be reassigned after construction, while categories cannot.
 */
data class ResponsePrematchMarket(
    val categories: List<PrematchMarketCategory>,
    var markets: List<PrematchMarketItem>
) {
}

// A market category of the event-odds reply; nothing reads its members.
class PrematchMarketCategory
