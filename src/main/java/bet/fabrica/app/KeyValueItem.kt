package bet.fabrica.app

/** An option of a Select: the value sent or stored (id) and the text shown (label). */
data class KeyValueItem(val id: String, val label: String)
