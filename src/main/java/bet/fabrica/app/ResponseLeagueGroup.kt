/*
 * Carries a labelled, keyed group with an icon string and its league items.
 */
package bet.fabrica.app

data class ResponseLeagueGroup(
    val label:String,
    val icon: String,
    val key: String,
    val items: List<LeagueGroupItem>
) {
}
