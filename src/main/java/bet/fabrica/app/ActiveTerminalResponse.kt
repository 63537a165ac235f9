/*
 * Holds what activeTerminal returns on success: a message text and an fbapp_id string.
 */
package bet.fabrica.app

data class ActiveTerminalResponse(
    val message: String,

    val fbapp_id: String
)
