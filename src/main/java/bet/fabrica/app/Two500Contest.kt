package bet.fabrica.app

// 25/00 estructuras de datos

data class Two500Contest(
    val contest: String,
    val date: String,
    val datetime: String,
    val formatted_date: String,
)
