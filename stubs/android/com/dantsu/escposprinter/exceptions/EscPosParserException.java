// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// thrown when the formatted text holds a tag that cannot be printed (bad font size, bad image data).
package com.dantsu.escposprinter.exceptions;

public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
