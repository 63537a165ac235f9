package bet.fabrica.app

/** What the bet-builder rules need of a selection: market, option and odd ids. */
data class MinimalSelection(
    val mk_id: Int,
    val op_id: Int?,
    val odd_id: String
)
