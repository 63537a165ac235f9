/*
 * Holds a global on/off flag that all threads see, and turns a site label into trimmed,
 * locale-independent uppercase.
 */
package bet.fabrica.app

import java.util.Locale

object PrinterLogo {
    @Volatile
    @JvmStatic
    var isEnabled: Boolean = true

    @JvmStatic
    fun label(siteLabel: String): String {
        return siteLabel.trim().uppercase(Locale.ROOT)
    }
}
