/*
 * Wraps a remote printer service reached through Android service binding, so the app can print
 * text, barcodes, QR codes and bitmaps, and query the device. onPrinterStart builds one shared
 * callback, then starts and binds the service; when the binding succeeds, the proxy is stored and
 * the listener is told. Only after that can the print and query methods reach the service, each
 * passing that same callback. The callback writes progress into the public length fields.
 * onPrinterStop unbinds. Exceptions are printed and never rethrown, and the query methods return a
 * fixed fallback value instead.
 */
package bet.fabrica.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.xcheng.printerservice.IPrinterCallback;
import com.xcheng.printerservice.IPrinterService;

import java.util.List;
import java.util.Map;

public class PrinterManager {

    /**
     * Progress values last reported by the service through the callback's onLength and
     * onRealLength. They start at 0 and are overwritten, not summed, on each report.
     */
    public long totalLen = 0;
    public long currentLen = 0;
    public double realTotalLen = 0;
    public double realCurrentLen = 0;
    /**
     * Key strings offered for building attribute maps. This class never reads them itself and
     * passes the caller's maps and lists to the service as given.
     */
    public static final String KEY_TEXTSIZE            = "key_attributes_textsize";
    public static final String KEY_TYPEFACE            = "key_attributes_typeface";
    public static final String KEY_WEIGHT              = "key_attributes_weight";
    public static final String KEY_ALIGN               = "key_attributes_align";
    public static final String KEY_MARGINLEFT          = "key_attributes_marginleft";
    public static final String KEY_MARGINRIGHT         = "key_attributes_marginright";
    public static final String KEY_MARGINTOP           = "key_attributes_margintop";
    public static final String KEY_MARGINBOTTOM        = "key_attributes_marginbottom";
    public static final String KEY_LINESPACE           = "key_attributes_linespace";

    private static final String TAG = "LOREM";
    private Context mContext = null;
    private PrinterManager.PrinterManagerListener mListener = null;
    private IPrinterService mPrinterService = null;
    private IPrinterCallback mCallback = null;
    /**
     * The proxy is assigned before the listener runs, so a listener that prints straight away
     * finds mPrinterService set. A disconnect sets it back to null until Android reconnects the
     * binding.
     */
    private ServiceConnection mConnectionService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Service Disconnected");
            mPrinterService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPrinterService = IPrinterService.Stub.asInterface(service);
            mListener.onServiceConnected();
            Log.d(TAG, "Service Connected");
        }
    };
    /**
     * Android delivers onServiceConnected on the main thread, so this listener runs there once per
     * successful connection.
     */
    public interface PrinterManagerListener {
        public void onServiceConnected();
    }
    /**
     * Binds nothing yet; the service is contacted only when onPrinterStart is called.
     */
    public PrinterManager(Context context, PrinterManager.PrinterManagerListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public void onPrinterStart() {
        // A new stub replaces any earlier one on each call, and all later print calls pass this
        // instance. Errors and completion are only logged, so callers learn about progress only by
        // reading the public length fields.
        mCallback = new IPrinterCallback.Stub() {
            @Override
            public void onException(final int code, final String msg) throws RemoteException {
                Log.w(TAG, "onException(" + code + "," + msg + ")");
            }

            @Override
            public void onLength(long cur, long total) throws RemoteException {
                currentLen = cur;
                totalLen = total;
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onComplete()");
            }

            @Override
            public void onRealLength(double realcur, double realtotal) throws RemoteException {
                realCurrentLen = realcur;
                realTotalLen = realtotal;
                Log.i(TAG, "realCurrent=" + realCurrentLen + ", realTotal=" + realTotalLen);
            }
        };

        //通过Service的方式去实现绑定
        Intent intent = new Intent();
        // Setting the package makes the intent explicit, which bindService requires on current
        // Android versions.
        intent.setPackage("com.xcheng.printerservice");
        intent.setAction("com.xcheng.printerservice.IPrinterService");
        mContext.startService(intent); //如果Service调用了startService()方法, 则Service会一直在后台运行, 即使调用者退出,Service仍然存在
        mContext.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE); //如果Service仅调用bindService(),则注销时也必须调用unBindService()方法
        Log.d("PrinterSample", "onPrinterStarted");

    }

    /**
     * Because onPrinterStart also called startService, the service keeps running after this
     * unbind. unbindService throws when the connection is not bound, for example on a second stop,
     * and the catch swallows that.
     */
    public void onPrinterStop() {
        try {
            Log.d(TAG, "OnPrinterStop");
            mContext.unbindService(mConnectionService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bytes are forwarded unchanged to the service, with no formatting by this class.
     */
    public void sendRAWData(byte[] b) {
        try {
            mPrinterService.sendRAWData(b, mCallback);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void printText(String text) {
        try {
            mPrinterService.printText(text, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printTextWithAttributes(String text, Map attributes){
        try {
            mPrinterService.printTextWithAttributes(text,attributes,mCallback);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printColumnsTextWithAttributes(String [] text, List attributes){
        try {
            mPrinterService.printColumnsTextWithAttributes(text, attributes, mCallback);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printBarCode(String text){
        try{
            // Prints the same barcode twice, separated by a line break
            mPrinterService.printBarCode(text,1,300,100,true,mCallback);
            mPrinterService.printText("\n",mCallback);
            mPrinterService.printBarCode(text,1,320,100,true,mCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only this print method reinitialises the printer first, so settings left by earlier jobs are
     * reset before the QR code is printed.
     */
    public void printQRCode(String text){
        try {
            printerInit();
            mPrinterService.printQRCode(text,1,200,mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printBitmap(Bitmap b) {
        try {
            mPrinterService.printBitmap(b, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printBitmap(Bitmap b, Map attributes){
        try{
            mPrinterService.printBitmapWithAttributes(b,attributes,mCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void printWrapPaper(int lineNum){
        try {
            mPrinterService.printWrapPaper(lineNum,mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void printStepWrapPaper(int lines){
        try {
            mPrinterService.printStepWrapPaper(lines,mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPrinterSpeed(int speed){
        try {
            mPrinterService.setPrinterSpeed(speed,mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The one service call made without the shared callback, so nothing reports progress or errors
     * for it.
     */
    public void upgradePrinter(){
        try {
            mPrinterService.upgradePrinter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty string stands for a failed RemoteException call, the same fallback that
     * getBootloaderVersion uses.
     */
    public String getFirmwareVersion() {
        try {
            return mPrinterService.getFirmwareVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getBootloaderVersion() {
        try {
            return mPrinterService.getBootloaderVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void printerInit(){
        try{
            Log.d(TAG, "printerInit do PrintManager");
            mPrinterService.printerInit(mCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void printerReset(){
        try{
            mPrinterService.printerReset(mCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A return of -1 means the RemoteException path was taken rather than a reading from the
     * service.
     */
    public int printerTemperature(Activity activity){
        try {
            return mPrinterService.printerTemperature(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A false result covers both a false answer from the service and a RemoteException.
     */
    public boolean printerPaper(){
        try {
            return mPrinterService.printerPaper(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Polls 99 times, with i running from 1 to 99, logging both readings on each pass. The first
     * RemoteException ends the loop, so later passes are skipped.
     */
    public void hasPaperAndTemperatureTest(){
        for(int i=1;i<100;i++){
            try {
                Log.d(TAG, "HasPaper: "+mPrinterService.printerPaper(mCallback));
                Log.d(TAG, "Temperature: "+mPrinterService.printerTemperature(mCallback));
            } catch (RemoteException e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
