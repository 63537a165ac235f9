/*
 * Describes one contest by an identifier string plus three date fields, all strings.
 */
package bet.fabrica.app

data class LotoContest(
    val contest: String,
    val date: String,
    val datetime: String,
    val formatted_date: String,
)
