package bet.fabrica.app

/** The Loto lottery chosen in SelectModalityScreen: its modality id and name. */
data class LotoSelected(
    val id: String,
    val name: String
)
