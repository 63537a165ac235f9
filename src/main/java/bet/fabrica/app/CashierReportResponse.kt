/*
 * Holds a report result keyed by option and username, with an integer quantity, string-valued
 * figures and separate display strings for the from and to bounds.
 */
package bet.fabrica.app

data class CashierReportResponse(
    val option:String,
    val username:String,
    val comission:String,
    val entries:String,
    val outputs:String,
    val quantity:Int,
    val release:String,
    val total:String,
    val from_display:String,
    val to_display:String,
)
