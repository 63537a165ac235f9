/*
 * Describes one sport by display name, slug and numeric id.
 */
package bet.fabrica.app

data class SportAvailable(
    val name: String,
    val slug: String,
    val id : Int
)
