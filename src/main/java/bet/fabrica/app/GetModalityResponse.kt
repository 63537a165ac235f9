/*
 * Pairs a boolean status flag with a list of modality items.
 */
package bet.fabrica.app

data class GetModalityResponse(
    val status: Boolean,
    val data: List<ModalityItem>
)
