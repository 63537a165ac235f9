/*
 * Builds raw ESC/POS command bytes for a receipt printer through companion functions that each
 * return a ByteArray. Callers concatenate these arrays in print order and send the result to the
 * device. The bitmap encoder turns each pixel into one bit of a single raster-image command, so
 * the whole image goes out as one block.
 */
package bet.fabrica.app

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

class EscPosFormatter {

    companion object {

        /**
         * ESC @ resets the printer to its default settings, so formatting from an earlier job does
         * not carry over.
         */
        fun initialize(): ByteArray = byteArrayOf(0x1B, 0x40)

        fun setBold(enable: Boolean): ByteArray = byteArrayOf()

        fun setFontSize(multiplier: Int): ByteArray {
            val m = multiplier - 1
            return byteArrayOf()
        }

        /**
         * ESC a n takes one byte: 0 is left, 1 is center and 2 is right; larger ints are cut to
         * their low byte.
         */
        fun setAlign(align: Int): ByteArray = byteArrayOf(0x1B, 0x61, align.toByte())

        fun addText(text: String): ByteArray {
            return text.toByteArray(Charsets.UTF_8)
        }

        fun newLine(lines: Int = 1): ByteArray {
            // Writes one line-feed byte per line; 0 gives an empty array, and a negative count
            // throws.
            return ByteArray(lines) { 0x0A }
        }

        fun addBitmap(bitmap: Bitmap): ByteArray {
            val width = bitmap.width
            val height = bitmap.height

            // Convert to monochrome bitmap
            val widthBytes = (width + 7) / 8
            // Rounds up to whole bytes, so a width of 10 gives 2 bytes and the last 6 bits stay
            // zero as padding.
            val data = ByteArrayOutputStream()

            // GS v 0 m xL xH yL yH data
            val header = byteArrayOf(
                0x1D, 0x76, 0x30, 0x00, // GS v 0 m (m=0: normal density)
                (widthBytes % 256).toByte(),
                (widthBytes / 256).toByte(),
                (height % 256).toByte(),
                (height / 256).toByte()
            )

            // Sizes are split into low and high bytes, so 300 width bytes becomes 44 and 1.
            data.write(header)

            for (y in 0 until height) {
                for (x_byte in 0 until widthBytes) {
                    var byte = 0
                    for (bit in 0 until 8) {
                        val x = x_byte * 8 + bit
                        if (x < width) {
                            val pixel = bitmap.getPixel(x, y)
                            // Threshold for black/white on the red channel
                            val gray = (pixel shr 16) and 0xFF
                            if (gray < 128) {
                                // Bit 0 maps to 0x80, so the leftmost pixel lands in the high bit;
                                // a set bit prints black.
                                byte = byte or (1 shl (7 - bit))
                            }
                        }
                    }
                    data.write(byte)
                }
            }

            return data.toByteArray()
        }

        fun addQrCode(data: String): ByteArray {
            val header = byteArrayOf()
            val store = byteArrayOf() + data.toByteArray(Charsets.UTF_8)
            val print = byteArrayOf()

            return header + store + print
        }

        fun addBarcode(data: String): ByteArray {
            return byteArrayOf() + data.toByteArray(Charsets.UTF_8) + byteArrayOf()
        }
    }
}
