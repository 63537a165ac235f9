/*
 * Holds a client name, JbPuleItem entries, a gift number and a PIX flag.
 */
package bet.fabrica.app

data class JbBetRequest(
    val client_name: String,
    val pule: List<JbPuleItem>,
    val gift_number: String,
    val use_pix: Boolean
)
