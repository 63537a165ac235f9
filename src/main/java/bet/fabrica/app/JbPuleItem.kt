/*
 * Immutable data record whose thirteen constructor properties, mostly strings plus an integer odd
 * and three float amounts, define its generated equality, hashing and copy.
 */
package bet.fabrica.app

data class JbPuleItem(val id: String, val lottery: String,
                      val hour: String, val loto_label: String,
                      val modality_display: String, val modality: String,
                      val hunches: String, val odd: Int,
                      val unit_amount: Float, val award_amount: Float,
                      val pule_amount: Float, val award: String,
                      val award_label: String)
