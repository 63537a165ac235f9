/*
 * Flips one market index in a shared expanded set, opening a closed market or closing an open one.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState

class MarketExpansionToggle(
    private val expandedMarkets: MutableState<Set<Int>>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        val current = expandedMarkets.value.toMutableSet()
        if (current.contains(index)) {
            current.remove(index)
        } else {
            current.add(index)
        }
        // Writing a new set, not the mutated copy in place, is what makes the state report a
        // change.
        expandedMarkets.value = current
    }
}
