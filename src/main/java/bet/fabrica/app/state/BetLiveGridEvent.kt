/*
 * Holds a smaller live-event record than BetLiveEvent: a single mercado_principal value takes the
 * place of the markets map and stats, and equality and copy cover every field.
 */
package bet.fabrica.app.state

data class BetLiveGridEvent(
    val match            : String,
    val event_id         : String,
    val match_id         : Int,
    val league           : String,
    val time_display     : String,
    val passed_time      : Int,
    val home             : String,
    val home_flag        : String,
    val home_score       : String,
    val away             : String,
    val away_flag        : String,
    val away_score       : String,
    val home_new_flag    : String,
    val away_new_flag    : String,
    val flag_away        : String,
    val flag_home        : String,
    val mercado_principal: LiveMainMarket,
)
