// Stand-in for the printer of a Positivo (xcheng) terminal, behind the IPrinterService interface: a
// device, so a plain stand-in that records what it is sent. `printed` holds the text as it would come
// out (a row of columns joined by spaces, a line feed per wrapped line), `bitmaps` the images, `codes`
// the QR and barcode contents, `raw` the raw bytes, and `calls` every call in order with its
// arguments. A test constructs one and hands it in as the binder of the component
// com.xcheng.printerservice/.PrinterService (Robolectric's ShadowApplication.setComponentNameAndServiceForBindService).
package com.xcheng.printerservice;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordingPrinterService extends IPrinterService.Stub {
    public final StringBuilder printed = new StringBuilder();
    public final List<Bitmap> bitmaps = new ArrayList<>();
    public final List<String> codes = new ArrayList<>();
    public final ByteArrayOutputStream raw = new ByteArrayOutputStream();
    public final List<String> calls = new ArrayList<>();

    @Override
    public synchronized void printerInit(IPrinterCallback callback) {
        calls.add("printerInit()");
    }

    @Override
    public synchronized void printerReset(IPrinterCallback callback) {
        calls.add("printerReset()");
    }

    @Override
    public synchronized void printText(String text, IPrinterCallback callback) {
        calls.add("printText(" + text + ")");
        printed.append(text);
    }

    @Override
    public synchronized void printTextWithAttributes(String text, Map<String, Integer> attributes, IPrinterCallback callback) {
        calls.add("printTextWithAttributes(" + text + ", " + attributes + ")");
        printed.append(text);
    }

    @Override
    public synchronized void printColumnsTextWithAttributes(String[] text, List<Map<String, Integer>> attributes, IPrinterCallback callback) {
        calls.add("printColumnsTextWithAttributes(" + String.join(" | ", text) + ", " + attributes + ")");
        printed.append(String.join(" ", text)).append('\n');
    }

    @Override
    public synchronized void printBarCode(String text, int symbology, int width, int height, boolean showText, IPrinterCallback callback) {
        calls.add("printBarCode(" + text + ")");
        codes.add(text);
    }

    @Override
    public synchronized void printQRCode(String text, int moduleSize, int size, IPrinterCallback callback) {
        calls.add("printQRCode(" + text + ")");
        codes.add(text);
    }

    @Override
    public synchronized void printBitmap(Bitmap bitmap, IPrinterCallback callback) {
        calls.add("printBitmap(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        bitmaps.add(bitmap);
    }

    @Override
    public synchronized void printBitmapWithAttributes(Bitmap bitmap, Map<String, Integer> attributes, IPrinterCallback callback) {
        calls.add("printBitmapWithAttributes(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + attributes + ")");
        bitmaps.add(bitmap);
    }

    @Override
    public synchronized void sendRAWData(byte[] data, IPrinterCallback callback) {
        calls.add("sendRAWData(" + data.length + " bytes)");
        raw.write(data, 0, data.length);
    }

    @Override
    public synchronized void printWrapPaper(int lines, IPrinterCallback callback) {
        calls.add("printWrapPaper(" + lines + ")");
        printed.append("\n".repeat(lines));
    }

    @Override
    public synchronized void printStepWrapPaper(int steps, IPrinterCallback callback) {
        calls.add("printStepWrapPaper(" + steps + ")");
    }

    @Override
    public synchronized void setPrinterSpeed(int speed, IPrinterCallback callback) {
        calls.add("setPrinterSpeed(" + speed + ")");
    }

    @Override
    public synchronized void upgradePrinter() {
        calls.add("upgradePrinter()");
    }

    @Override
    public String getFirmwareVersion() {
        return "stand-in";
    }

    @Override
    public String getBootloaderVersion() {
        return "stand-in";
    }

    /** A printer at room temperature. */
    @Override
    public int printerTemperature(IPrinterCallback callback) {
        return 25;
    }

    /** Paper is loaded. */
    @Override
    public boolean printerPaper(IPrinterCallback callback) {
        return true;
    }
}
