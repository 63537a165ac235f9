/*
 * Holds a modality string together with an integer reference.
 */
package bet.fabrica.app

data class CancelTicketRequest(val modality: String, val reference: Int)
