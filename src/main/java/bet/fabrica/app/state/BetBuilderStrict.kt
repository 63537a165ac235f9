/*
 * Links one trigger Int to the list of Int values in allowed.
 */
package bet.fabrica.app.state

data class BetBuilderStrict(
    val trigger: Int,
    val allowed: List<Int>
)
