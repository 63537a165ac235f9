// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// the charset the printed text is encoded in, and the ESC/POS code page number that announces it to
// the printer (ESC t n).
package com.dantsu.escposprinter;

public class EscPosCharsetEncoding {
    private final String name;
    private final int escPosCharsetId;

    public EscPosCharsetEncoding(String charsetName, int escPosCharsetId) {
        this.name = charsetName;
        this.escPosCharsetId = escPosCharsetId;
    }

    public String getName() {
        return name;
    }

    /** ESC t n: selects the printer's character code table. */
    public byte[] getCommand() {
        return new byte[]{0x1B, 0x74, (byte) escPosCharsetId};
    }
}
