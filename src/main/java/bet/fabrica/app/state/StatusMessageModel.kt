package bet.fabrica.app.state

/**
 * As a data class, equality and copy cover both allowed and reason.
 */
data class StatusMessageModel(
    val allowed: Boolean,
    val reason: String,
)
