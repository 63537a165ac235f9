/*
 * Holds one immutable bundle of application settings as a Kotlin data class: version and APK
 * address, branding text and logo, module and permission lists, live-betting block lists, and
 * separate prematch and live bounds on stake value, selection count, quotation and maximum award.
 */
package bet.fabrica.app.state

/**
 * Only some parameters have defaults: the award caps default to 10,000 (prematch) and 5,000
 * (live), live_time_limit to 85, and the three nullable bet_pay flags to null; every other
 * parameter must be supplied.
 */
data class BetAppSettings(
    val app_version: String,
    val apk_url: String,
    val site_label: String,
    val modules: List<String>,
    val permissions: List<String>,
    val footer: String,
    val logo_url: String,
    val logo_printer_content: String,
    val live_block_markets: List<String> = emptyList(),
    val live_block_events: List<String> = emptyList(),
    val live_block_leagues: List<String> = emptyList(),
    val live_block_options: List<String> = emptyList(),
    val live_only_leagues: List<String> = emptyList(),
    val live_percent: Int = 0,
    val live_user: Int = 0,
    val live_markets: List<bet.fabrica.app.state.LiveMarketPercent> = emptyList(),
    val enabled_sports: List<Int>,
    val mixed_bet: Boolean,
    val prematch_maximum_award: Float = 10_000f,
    val prematch_min_value: Float,
    val prematch_max_value: Float,
    val prematch_min_quantity: Int,
    val prematch_max_quantity: Int,
    val prematch_min_quotation: Float,
    val prematch_max_quotation: Float,
    val live_maximum_award: Float = 5_000f,
    val live_min_value: Float,
    val live_max_value: Float,
    val live_min_quantity: Int,
    val live_max_quantity: Int,
    val live_min_quotation: Float,
    val live_max_quotation: Float,
    val live_lock_above: Float,
    val live_block_below: Float,
    val live_time_limit: Int = 85,
    val bet_pay_default: Boolean? = null,
    val bet_pay_pix: Boolean? = null,
    val bet_request_document_pix: Boolean? = null,
)
