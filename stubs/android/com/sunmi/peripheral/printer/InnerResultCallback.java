// Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer), written from the app's
// callers: the result callback type the print calls take. The app only ever passes null, so it has
// no members.
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallback {
}
