/*
 * Groups a client name with the list of LotoPuleHunch entries it covers.
 */
package bet.fabrica.app

data class LotoBetRequest(
    val client_name: String,
    val hunches: List<LotoPuleHunch>
)
