// Stand-in for the xcheng (Positivo) printer service AIDL (com.xcheng.printerservice), written from
// the app's callers: the progress and result callback the app hands to the service.
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {
    void onException(int code, String msg) throws RemoteException;

    void onLength(long current, long total) throws RemoteException;

    void onComplete() throws RemoteException;

    void onRealLength(double realCurrent, double realTotal) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
