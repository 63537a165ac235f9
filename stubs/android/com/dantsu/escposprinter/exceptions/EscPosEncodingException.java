// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// thrown when the charset named by EscPosCharsetEncoding is not available.
package com.dantsu.escposprinter.exceptions;

public class EscPosEncodingException extends Exception {
    public EscPosEncodingException(String message) {
        super(message);
    }
}
