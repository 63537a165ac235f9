// Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer), written from the app's
// callers: told when the terminal's built-in printer service is bound (onConnected) or lost.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    public abstract void onConnected(SunmiPrinterService service);

    public abstract void onDisconnected();
}
