/*
 * Bundles a bet submission outcome: status, ticket content, error text and per-hunch errors.
 */
package bet.fabrica.app

data class BetRequestStructure(
    val status: Boolean,
    val content: BetTicketResponse?,
    var error: String,
    val hunch_error: Boolean,
    var hunch_errors: List<BetHunchErrorItem>
)
