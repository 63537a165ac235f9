@file:JvmName("FeaturedTicketKt")

package bet.fabrica.app.state

// ---------------------------------------------------------------------------
// Computed helpers
// ---------------------------------------------------------------------------

// Boosted odd when one is set, otherwise the plain ticket odd
fun FeaturedTicket.effectiveOdd(): Float =
    if (boost_cotation > 0f) boost_cotation else ticket_cotation

/**
 * Zero or negative boost falls back to ticket_cotation, e.g. boost 0, ticket 2.5 gives 2.5.
 */
fun FeaturedTicketDetail.effectiveOdd(): Float =
    if (boost_cotation > 0f) boost_cotation else ticket_cotation

fun FeaturedTicketContext.effectiveOdd(): Float =
    if (boost_cotation > 0f) boost_cotation else ticket_cotation

// A hunch is a builder when it carries at least one selection
fun FeaturedShowHunch.isBuilder(): Boolean =
    !selections.isNullOrEmpty()

/**
 * Null and empty selections both mean not a builder.
 */
fun FeaturedIndexHunch.isBuilder(): Boolean =
    !selections.isNullOrEmpty()
