// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// the thermal printer. printFormattedText turns the app's formatted text into ESC/POS bytes and writes
// them to the Bluetooth connection. Each line starts with [L], [C] or [R] (several tags split the line
// into equal columns); inside it <b>, <font size='normal|wide|tall|big|big-2..big-7'> and
// <img>hex</img> (from PrinterTextParserImg.bitmapToHexadecimalString). Text is wrapped and padded
// to the printer's characters per line (a wide or big character takes 2 or more of them).
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter {
    private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;
    private static final Pattern ALIGN = Pattern.compile("\\[([LCR])]");
    /**
     * Only <b>, <font> and <img> are recognised in this stub, so tags such as <u>, <barcode> or
     * <qrcode>, which the DantSu library parses, stay in the text and are printed literally.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)(b|font|img)((?:\\s+\\w+\\s*=\\s*(?:'[^']*'|\"[^\"]*\"))*)\\s*>");
    private static final Pattern SIZE = Pattern.compile("size\\s*=\\s*['\"]([^'\"]*)['\"]");

    private final BluetoothConnection connection;
    private final int printerWidthPx;
    private final int charsPerLine;
    private final EscPosCharsetEncoding encoding;

    /** Without a charset the text goes out as windows-1252, announced as code page 16. */
    public EscPosPrinter(BluetoothConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine)
            throws EscPosConnectionException {
        this(connection, printerDpi, printerWidthMM, printerNbrCharactersPerLine, new EscPosCharsetEncoding("windows-1252", 16));
    }

    /** Connects the connection when it is not connected yet. */
    public EscPosPrinter(BluetoothConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine,
                         EscPosCharsetEncoding encoding) throws EscPosConnectionException {
        if (connection == null) {
            throw new EscPosConnectionException("No printer connection.");
        }
        this.connection = connection.connect();
        this.printerWidthPx = Math.round(printerWidthMM * printerDpi / 25.4f);
        this.charsPerLine = printerNbrCharactersPerLine;
        this.encoding = encoding;
    }

    /** Printable width in dots. */
    public int getPrinterWidthPx() {
        return printerWidthPx;
    }

    /**
     * Unlike DantSu, where printFormattedText(String) also feeds 20 mm of paper after the text,
     * this stub sends no paper feed.
     */
    public EscPosPrinter printFormattedText(String text)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        Charset charset;
        try {
            charset = Charset.forName(encoding.getName());
        } catch (IllegalArgumentException e) {
            throw new EscPosEncodingException("Unsupported charset: " + encoding.getName());
        }
        Receipt receipt = new Receipt(charset);
        receipt.command(ESC, '@');
        receipt.command(encoding.getCommand());
        String body = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        for (String line : body.split("\n", -1)) {
            printLine(line, receipt);
        }
        receipt.style(0);
        connection.write(receipt.toByteArray());
        return this;
    }

    public void disconnectPrinter() {
        connection.disconnect();
    }

    private void printLine(String line, Receipt receipt) throws EscPosParserException {
        List<Column> columns = new ArrayList<>();
        Matcher tag = ALIGN.matcher(line);
        char align = 'L';
        boolean open = false;
        int pos = 0;
        while (tag.find()) {
            if (open || tag.start() > 0) {
                columns.add(parseColumn(align, line.substring(pos, tag.start())));
            }
            align = tag.group(1).charAt(0);
            pos = tag.end();
            open = true;
        }
        if (open || pos < line.length() || columns.isEmpty()) {
            columns.add(parseColumn(align, line.substring(pos)));
        }

        List<Column> texts = new ArrayList<>();
        for (Column column : columns) {
            if (column.image == null) {
                texts.add(column);
            } else {
                receipt.command(ESC, 'a', column.align == 'L' ? 0 : column.align == 'C' ? 1 : 2);
                receipt.command(column.image);
                receipt.command(ESC, 'a', 0);
            }
        }
        if (texts.isEmpty()) {
            return;
        }

        List<List<List<Integer>>> rows = new ArrayList<>();
        int[] widths = new int[texts.size()];
        int rowCount = 0;
        for (int i = 0; i < texts.size(); i++) {
            widths[i] = i < texts.size() - 1 ? charsPerLine / texts.size() : charsPerLine - charsPerLine / texts.size() * i;
            rows.add(wrap(texts.get(i).cells, widths[i]));
            rowCount = Math.max(rowCount, rows.get(i).size());
        }
        for (int r = 0; r < rowCount; r++) {
            for (int i = 0; i < texts.size(); i++) {
                List<Integer> row = r < rows.get(i).size() ? rows.get(i).get(r) : new ArrayList<>();
                int free = widths[i] - width(row);
                int left = texts.get(i).align == 'L' ? 0 : texts.get(i).align == 'C' ? free / 2 : free;
                receipt.text(" ".repeat(Math.max(0, left)), 0);
                StringBuilder run = new StringBuilder();
                int runStyle = 0;
                for (int cell : row) {
                    if ((cell >>> 16) != runStyle) {
                        receipt.text(run.toString(), runStyle);
                        run.setLength(0);
                        runStyle = cell >>> 16;
                    }
                    run.append((char) cell);
                }
                receipt.text(run.toString(), runStyle);
                if (i < texts.size() - 1) {
                    receipt.text(" ".repeat(Math.max(0, free - left)), 0);
                }
            }
            receipt.command(LF);
        }
    }

    /** One column's text, each character with its style, or its image. */
    private static Column parseColumn(char align, String content) throws EscPosParserException {
        Column column = new Column(align);
        Deque<Integer> sizes = new ArrayDeque<>();
        int size = 0;
        boolean bold = false;
        int pos = 0;
        Matcher tag = TAG.matcher(content);
        while (tag.find()) {
            column.add(content.substring(pos, tag.start()), bold, size);
            pos = tag.end();
            boolean closing = !tag.group(1).isEmpty();
            if (tag.group(2).equals("b")) {
                bold = !closing;
            } else if (tag.group(2).equals("font")) {
                if (closing) {
                    size = sizes.isEmpty() ? 0 : sizes.pop();
                } else {
                    sizes.push(size);
                    Matcher name = SIZE.matcher(tag.group(3));
                    size = fontSize(name.find() ? name.group(1) : "normal");
                }
            } else {
                int end = content.indexOf("</img>", pos);
                if (closing || end < 0) {
                    throw new EscPosParserException("<img> without </img>.");
                }
                if (!content.substring(0, tag.start()).trim().isEmpty() || !content.substring(end + 6).trim().isEmpty()) {
                    throw new EscPosParserException("<img> must be alone in its column.");
                }
                column.image = PrinterTextParserImg.hexadecimalStringToRasterCommand(content.substring(pos, end));
                return column;
            }
        }
        column.add(content.substring(pos), bold, size);
        return column;
    }

    /** The GS ! value: width multiplier - 1 in the high nibble, height multiplier - 1 in the low one. */
    private static int fontSize(String name) throws EscPosParserException {
        switch (name) {
            case "normal": return 0x00;
            case "wide": return 0x10;
            case "tall": return 0x01;
            case "big": return 0x11;
            default:
                if (name.matches("big-[2-7]")) {
                    int n = name.charAt(4) - '0';
                    return n << 4 | n;
                }
                throw new EscPosParserException("Unknown font size: " + name);
        }
    }

    /** Greedy word wrap to the column's width; a word wider than the column is cut. */
    private static List<List<Integer>> wrap(List<Integer> cells, int width) {
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        int used = 0;
        int lastSpace = -1;
        for (int cell : cells) {
            boolean space = (char) cell == ' ';
            if (space && row.isEmpty() && !rows.isEmpty()) {
                continue;
            }
            int w = cellWidth(cell);
            if (used + w > width && !row.isEmpty()) {
                if (space) {
                    rows.add(row);
                    row = new ArrayList<>();
                    used = 0;
                    lastSpace = -1;
                    continue;
                }
                List<Integer> rest = new ArrayList<>();
                if (lastSpace >= 0) {
                    rest.addAll(row.subList(lastSpace + 1, row.size()));
                    row = new ArrayList<>(row.subList(0, lastSpace));
                }
                rows.add(row);
                row = rest;
                used = width(rest);
                lastSpace = -1;
                if (used + w > width && !row.isEmpty()) {
                    rows.add(row);
                    row = new ArrayList<>();
                    used = 0;
                }
            }
            if (space) {
                lastSpace = row.size();
            }
            row.add(cell);
            used += w;
        }
        rows.add(row);
        return rows;
    }

    private static int cellWidth(int cell) {
        return ((cell >>> 28) & 0x7) + 1;
    }

    private static int width(List<Integer> row) {
        int width = 0;
        for (int cell : row) {
            width += cellWidth(cell);
        }
        return width;
    }

    private static final class Column {
        final char align;
        final List<Integer> cells = new ArrayList<>();
        byte[] image;

        Column(char align) {
            this.align = align;
        }

        /** A cell is the character in the low 16 bits, bold in bit 16 and the GS ! size in bits 24-31. */
        void add(String text, boolean bold, int size) {
            for (int i = 0; i < text.length(); i++) {
                cells.add((size << 8 | (bold ? 1 : 0)) << 16 | text.charAt(i));
            }
        }
    }

    /** The bytes of one print job; switches bold (ESC E) and size (GS !) only when they change. */
    private static final class Receipt extends ByteArrayOutputStream {
        private final Charset charset;
        private int style = 0;

        Receipt(Charset charset) {
            this.charset = charset;
        }

        void command(int... bytes) {
            for (int b : bytes) {
                write(b);
            }
        }

        void command(byte[] bytes) {
            write(bytes, 0, bytes.length);
        }

        void style(int newStyle) {
            if ((newStyle & 1) != (style & 1)) {
                command(ESC, 'E', newStyle & 1);
            }
            if ((newStyle >> 8) != (style >> 8)) {
                command(GS, '!', newStyle >> 8);
            }
            style = newStyle;
        }

        void text(String text, int textStyle) {
            if (!text.isEmpty()) {
                style(textStyle);
                command(text.getBytes(charset));
            }
        }
    }
}
