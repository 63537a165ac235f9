package bet.fabrica.app.components

import bet.fabrica.app.state.PinBetDataResponse

// data contract for the result of a pin request
data class PinRequestStructure(
    val status: Boolean,
    val content: PinBetDataResponse?,
    var error: String
)
