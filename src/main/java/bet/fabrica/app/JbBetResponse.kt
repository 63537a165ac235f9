/*
 * Carries a message and ticket id, plus nullable payment deadline, copy-paste code, QR code and
 * payment id.
 */
package bet.fabrica.app

data class JbBetResponse(
    val message: String,
    val deadline_datetime: String?,
    val check_payment: Boolean,
    val copy_past: String?,
    val qrcode: String?,
    val payment_id: Int?,
    val ticket_id: Int
)
