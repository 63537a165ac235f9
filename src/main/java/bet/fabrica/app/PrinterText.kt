package bet.fabrica.app

import java.text.Normalizer

/**
 * Controla o uso de acentos e cedilhas na impressao.
 *
 * Quando [removeAccents] estiver ativo, todo texto passado a [sanitize] tera
 * seus acentos, cedilhas e outros diacriticos removidos (ex.: "Tríplice" -> "Triplice",
 * "ã" -> "a", "ç" -> "c"). Textos sem caracteres diacriticos nao sao alterados.
 *
 * Quando desativado (padrao), o texto e retornado tal como esta.
 */
object PrinterText {
    /**
     * Volatile so a change made on one thread is seen by sanitize calls on other threads.
     */
    @Volatile
    @JvmStatic
    var removeAccents: Boolean = false

    /**
     * \p{Mn} matches nonspacing combining marks; the + removes each run in a single match.
     */
    private val ACCENT_MARKS = "\\p{Mn}+".toRegex()

    /** Retorna o texto pronto para impressao (acentos removidos se [removeAccents] estiver ativo). */
    @JvmStatic
    fun sanitize(text: String?): String {
        // Null becomes an empty string, so callers never receive null.
        if (text == null) return ""
        if (!removeAccents) return text
        // NFD separa a letra base dos diacriticos, que sao descartados via \p{Mn}.
        return ACCENT_MARKS.replace(Normalizer.normalize(text, Normalizer.Form.NFD), "")
    }
}
