/*
 * Carries a report query made of a client, an option and a from/to range, all as plain strings.
 */
package bet.fabrica.app

 data class CashierReportRequest (
  val client:String,
  val from:String,
  val option:String,
  val to:String,
)
