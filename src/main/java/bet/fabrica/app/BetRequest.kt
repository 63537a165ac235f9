/*
 * Holds one bet submission: stake, client, mode, Pix flag and hunches, with optional document and
 * featured ticket.
 */
package bet.fabrica.app

import bet.fabrica.app.state.HunchModel

data class BetRequest(
    val pin_reference: String?,
    val multiple_amount: String,
    val client: String,
    val bet_mode: String,
    val use_pix: Boolean,
    val hunches: List<HunchModel>,
    val user_document: String? = null,
    val featured_ticket_id: String? = null,
    val builder: String = "latest"
)
