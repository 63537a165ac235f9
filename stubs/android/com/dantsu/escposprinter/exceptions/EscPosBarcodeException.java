// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// thrown when a barcode could not be built; the app declares and catches it, the formatted text it writes holds no barcode.
package com.dantsu.escposprinter.exceptions;

public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String message) {
        super(message);
    }
}
