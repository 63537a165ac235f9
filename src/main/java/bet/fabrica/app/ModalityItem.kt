package bet.fabrica.app

/** A modality the seller may sell (AppSettings.available_modalities): its slug id, name and logo. */
data class ModalityItem(
    val id: String,
    val name: String,
    val logo: String?
)
