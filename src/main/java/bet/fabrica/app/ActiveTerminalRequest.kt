/*
 * Carries the JSON body that activeTerminal sends: a token, a device id and a pos string.
 */
package bet.fabrica.app

data class ActiveTerminalRequest(
    val token: String,

    val deviceId: String,

    val pos: String
)
