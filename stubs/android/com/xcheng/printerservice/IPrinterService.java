// Stand-in for the xcheng (Positivo) printer service AIDL (com.xcheng.printerservice), written from
// the app's callers (PositivoPrinterHelper, PrinterManager): the calls the terminal's printer service
// takes. The service is a device; RecordingPrinterService is the stand-in a host can bind.
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IPrinterService extends IInterface {
    void printerInit(IPrinterCallback callback) throws RemoteException;

    void printerReset(IPrinterCallback callback) throws RemoteException;

    void printText(String text, IPrinterCallback callback) throws RemoteException;

    void printTextWithAttributes(String text, Map<String, Integer> attributes, IPrinterCallback callback) throws RemoteException;

    void printColumnsTextWithAttributes(String[] text, List<Map<String, Integer>> attributes, IPrinterCallback callback) throws RemoteException;

    void printBarCode(String text, int symbology, int width, int height, boolean showText, IPrinterCallback callback) throws RemoteException;

    void printQRCode(String text, int moduleSize, int size, IPrinterCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, IPrinterCallback callback) throws RemoteException;

    void printBitmapWithAttributes(Bitmap bitmap, Map<String, Integer> attributes, IPrinterCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException;

    void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException;

    void printStepWrapPaper(int steps, IPrinterCallback callback) throws RemoteException;

    void setPrinterSpeed(int speed, IPrinterCallback callback) throws RemoteException;

    void upgradePrinter() throws RemoteException;

    String getFirmwareVersion() throws RemoteException;

    String getBootloaderVersion() throws RemoteException;

    int printerTemperature(IPrinterCallback callback) throws RemoteException;

    boolean printerPaper(IPrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        /** The service behind the binder, or null when the binder is not one (nothing to print on). */
        public static IPrinterService asInterface(IBinder binder) {
            return binder instanceof IPrinterService ? (IPrinterService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
