/*
 * Groups Int lists and rule lists in one value; pair_correlation defaults to a min_factor of 1.0
 * with no pairs, so callers can leave it out.
 */
package bet.fabrica.app.state

data class BetBuilderRules(
    val prohibited: List<Int>,
    val conflicts: List<BetBuilderConflict>,
    val contradictions: List<BetBuilderContradiction>,
    val strict: List<BetBuilderStrict>,
    val multiselect: List<Int>,
    val pair_correlation: BetBuilderCorrelation = BetBuilderCorrelation(1.0f, emptyList())
)
