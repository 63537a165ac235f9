// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// thrown when the Bluetooth link to the printer could not be opened or written to.
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
