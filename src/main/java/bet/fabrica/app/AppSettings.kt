/*
 * Mirrors the getSettings reply: version, site label, module and permission lists, available
 * modalities, footers and logo data.
 */
package bet.fabrica.app

data class AppSettings(
    val app_version: String,
    val site_label: String,
    val modules: List<String>,
    val permissions: List<String>,
    val available_modalities: List<ModalityItem>,
    val loto_footer: String,
    val traditional_footer: String,
    val logo_url: String,
    val logo_printer_content: String
)
