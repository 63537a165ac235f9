package bet.fabrica.app.state

/**
 * As a data class, equality and copy cover both status and message.
 */
data class StatusMessageModel(
    val allowed: Boolean,
    val reason: String,
)
