/*
 * Holds a message and ticket id, plus nullable deadline, payment and QR fields.
 */
package bet.fabrica.app

data class BetTicketResponse(
    val message:String,
    val deadline_datetime:String?,
    val check_payment:Boolean,
    val copy_past:String?,
    val qrcode:String?,
    val payment_id:Int?,
    val ticket_id:Int
)
