/*
 * Base type for grid items, each of which must provide a type string.
 */
package bet.fabrica.app

sealed class PrematchGridItem {
    abstract val type: String
}
