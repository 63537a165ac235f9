/*
 * Holds a boolean status flag together with a text message.
 */
package bet.fabrica.app

data class CancelTicketInterface(val status: Boolean,  val message: String)
