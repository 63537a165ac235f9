/*
 * Encodes text as a black-on-white QR bitmap that spans the full 384-pixel paper width, with the
 * 192-pixel code centred and white on either side.
 */
package bet.fabrica.app

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object PrinterQrCode {
    const val QR_SIZE = 192
    const val PAPER_WIDTH = 384
    const val CAPTION = "Acompanhamento em tempo real"

    @JvmStatic
    @Throws(WriterException::class)
    fun bitmap(content: String): Bitmap {
        // Margin 1 keeps a thin quiet zone inside the square, and UTF-8 lets non-ASCII content
        // encode.
        val hints = mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8")
        val qr = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints)
        // The buffer is row-major and pre-filled white, so only dark modules need writing.
        val pixels = IntArray(PAPER_WIDTH * QR_SIZE) { android.graphics.Color.WHITE }
        // Centre the QR code horizontally across the paper width
        val padding = (PAPER_WIDTH - QR_SIZE) / 2
        for (y in 0 until QR_SIZE) {
            for (x in 0 until QR_SIZE) {
                // With padding 96, QR columns 0 and 191 land at paper columns 96 and 287.
                if (qr[x, y]) pixels[y * PAPER_WIDTH + padding + x] = android.graphics.Color.BLACK
            }
        }
        return Bitmap.createBitmap(PAPER_WIDTH, QR_SIZE, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, PAPER_WIDTH, 0, 0, PAPER_WIDTH, QR_SIZE)
        }
    }
}
