// Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer), written from the app's
// callers: the built-in printer of a Sunmi terminal. A device, so a plain stand-in that records what
// it is sent: `printed` holds the text and line feeds that reached the paper and `bitmaps` the images,
// and `calls` every call in order with its arguments (alignment, size, style...). Between
// enterPrinterBuffer and commitPrinterBuffer the job is held and reaches the paper only on commit.
// A test constructs one and hands it in as the binder of InnerPrinterManager.PRINTER_SERVICE.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

public class SunmiPrinterService extends Binder {
    public final StringBuilder printed = new StringBuilder();
    public final List<Bitmap> bitmaps = new ArrayList<>();
    public final List<String> calls = new ArrayList<>();

    private StringBuilder bufferedText;
    private List<Bitmap> bufferedBitmaps;

    public synchronized void enterPrinterBuffer(boolean clean) {
        calls.add("enterPrinterBuffer(" + clean + ")");
        if (bufferedText == null || clean) {
            bufferedText = new StringBuilder();
            bufferedBitmaps = new ArrayList<>();
        }
    }

    public synchronized void commitPrinterBuffer() {
        calls.add("commitPrinterBuffer()");
        if (bufferedText != null) {
            printed.append(bufferedText);
            bitmaps.addAll(bufferedBitmaps);
            bufferedText = null;
            bufferedBitmaps = null;
        }
    }

    public synchronized void printText(String text, InnerResultCallback callback) {
        calls.add("printText(" + text + ")");
        (bufferedText != null ? bufferedText : printed).append(text);
    }

    public synchronized void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
        calls.add("printBitmap(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        (bufferedBitmaps != null ? bufferedBitmaps : bitmaps).add(bitmap);
    }

    public synchronized void lineWrap(int lines, InnerResultCallback callback) {
        calls.add("lineWrap(" + lines + ")");
        (bufferedText != null ? bufferedText : printed).append("\n".repeat(lines));
    }

    public synchronized void setAlignment(int alignment, InnerResultCallback callback) {
        calls.add("setAlignment(" + alignment + ")");
    }

    public synchronized void setFontSize(float fontSize, InnerResultCallback callback) {
        calls.add("setFontSize(" + fontSize + ")");
    }

    public synchronized void setPrinterStyle(int key, int value) {
        calls.add("setPrinterStyle(" + key + ", " + value + ")");
    }
}
