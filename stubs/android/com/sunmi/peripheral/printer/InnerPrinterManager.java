// Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer), written from the app's
// callers: binds the Sunmi terminal's built-in printer service (package com.sunmi.printerservice).
// A phone without that service answers nothing (bindService returns false, no callback). When the
// host hands in a SunmiPrinterService binder for that component (a test does so through Robolectric's
// ShadowApplication.setComponentNameAndServiceForBindService), the callback gets it in onConnected.
package com.sunmi.peripheral.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class InnerPrinterManager {
    public static final ComponentName PRINTER_SERVICE =
            new ComponentName("com.sunmi.printerservice", "com.sunmi.printerservice.PrinterService");

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private final Map<InnerPrinterCallback, ServiceConnection> connections = new HashMap<>();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** Returns whether the service could be bound. */
    public synchronized boolean bindService(Context context, InnerPrinterCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof SunmiPrinterService) {
                    callback.onConnected((SunmiPrinterService) service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onDisconnected();
            }
        };
        boolean bound = context.bindService(new Intent().setComponent(PRINTER_SERVICE), connection, Context.BIND_AUTO_CREATE);
        if (bound) {
            connections.put(callback, connection);
        }
        return bound;
    }

    public synchronized void unBindService(Context context, InnerPrinterCallback callback) {
        ServiceConnection connection = connections.remove(callback);
        if (connection != null) {
            context.unbindService(connection);
        }
    }
}
