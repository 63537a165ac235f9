/*
 * Reads payment flags from settings that may be null, so cash defaults to true while Pix and the
 * Pix document request default to false.
 */
package bet.fabrica.app.state

fun BetAppSettings?.paysWithCash(): Boolean =
    this?.bet_pay_default ?: true

fun BetAppSettings?.paysWithPix(): Boolean =
    this?.bet_pay_pix == true

fun BetAppSettings?.requestsDocumentOnPix(): Boolean =
    this?.bet_request_document_pix == true
