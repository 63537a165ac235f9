// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// turns a bitmap into the hexadecimal text the app puts between <img> and </img>, and back into the
// ESC/POS raster image command (GS v 0) when the printer meets the tag.
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

public class PrinterTextParserImg {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The bitmap, scaled down to the printer's width in dots when it is wider, as one bit per dot
     * (dark opaque pixels print): 2 bytes width in bytes, 2 bytes height (little-endian), then the
     * rows, 8 dots a byte, the leftmost in the high bit. Written as hexadecimal.
     */
    public static String bitmapToHexadecimalString(EscPosPrinter printer, Bitmap bitmap) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        int width = Math.min(sourceWidth, printer.getPrinterWidthPx());
        int height = Math.max(1, sourceHeight * width / sourceWidth);
        int[] pixels = new int[sourceWidth * sourceHeight];
        bitmap.getPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

        int bytesPerRow = (width + 7) / 8;
        byte[] image = new byte[4 + bytesPerRow * height];
        image[0] = (byte) bytesPerRow;
        image[1] = (byte) (bytesPerRow >> 8);
        image[2] = (byte) height;
        image[3] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
                int luminance = (((pixel >> 16) & 0xFF) * 299 + ((pixel >> 8) & 0xFF) * 587 + (pixel & 0xFF) * 114) / 1000;
                if ((pixel >>> 24) >= 128 && luminance < 128) {
                    image[4 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        StringBuilder hex = new StringBuilder(image.length * 2);
        for (byte b : image) {
            hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return hex.toString();
    }

    /** The GS v 0 command printing the image written by bitmapToHexadecimalString. */
    public static byte[] hexadecimalStringToRasterCommand(String hexadecimal) throws EscPosParserException {
        String hex = hexadecimal.trim();
        if (hex.length() < 8 || hex.length() % 2 != 0) {
            throw new EscPosParserException("Invalid image data in <img>.");
        }
        byte[] command = new byte[4 + hex.length() / 2];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        for (int i = 0; i < hex.length(); i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                throw new EscPosParserException("Invalid image data in <img>.");
            }
            command[4 + i / 2] = (byte) ((high << 4) | low);
        }
        int bytesPerRow = (command[4] & 0xFF) | (command[5] & 0xFF) << 8;
        int height = (command[6] & 0xFF) | (command[7] & 0xFF) << 8;
        if (command.length - 8 != bytesPerRow * height) {
            throw new EscPosParserException("Image size does not match its data in <img>.");
        }
        return command;
    }
}
