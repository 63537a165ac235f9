package bet.fabrica.app

import java.text.Normalizer
import java.util.Locale

/** pt-BR amount without the currency sign: 1234.5 -> "1.234,50". */
fun formatCurrency(value: Double): String = String.format(Locale("pt", "BR"), "%,.2f", value)

fun formatCurrency(value: Float): String = formatCurrency(value.toDouble())

@JvmName("formatCurrencyOf")
fun Float.formatCurrency(): String = formatCurrency(this)

/** Lower case without accents, for accent-insensitive searches: "São Paulo" -> "sao paulo". */
fun String.normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "").lowercase()

@JvmName("normalizeText")
fun normalize(value: String): String = value.normalize()
