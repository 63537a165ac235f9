/*
 * Builds the markup for thermal receipts and prints it on a Bluetooth ESC/POS printer that is
 * picked by MAC address. The receipts are lottery tickets, traditional tickets, sports bet
 * tickets, cashier summaries, results, regulation text and a connection test. Every print method
 * follows the same steps: find the connection, create a printer with windows-1252 at 32 characters
 * per line, build a string of [L]/[C] tagged lines, send it through printFormatted, wait in
 * awaitPrinterDrain, disconnect, and return true. Any exception is logged and turns into false.
 * Static helpers format money and dates, wrap text to 32 columns and build the logo header; the
 * class keeps no fields, so instances share no state.
 */
package bet.fabrica.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import bet.fabrica.app.state.BetAppSettings;
import bet.fabrica.app.state.BetsCashierResponse;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrinterJava {
    /**
     * Turns a plain decimal string into pt-BR currency text. Commas become dots first, so "12,5"
     * becomes "12.5", parses to 12.5 and prints as R$ 12,50 in that locale's format. A string that
     * fails the pattern is returned with its commas already changed to dots.
     */
    public static String formatMoney(String amount) {
        Log.d("AMOUNT", amount);
        try {
            double value;
            amount = amount.replace(",", ".");
            // Accepts only unsigned digits with an optional one- or two-digit fraction. "10",
            // "10.5" and "10.50" pass. "-3", "10.505" and "1.000,00" (which has become "1.000.00")
            // do not, and print as they stand.
            if (amount.matches("\\d+(\\.\\d{1,2})?")) {
                value = Double.parseDouble(amount);
            } else {
                return amount;
            }
            // A new formatter is built on each call, so no formatter instance is shared between
            // threads.
            NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
            return formatter.format(value);
        } catch (Exception e) {
            return amount;
        }
    }

    /**
     * Decodes Base64 with the DEFAULT flags, then decodes those bytes as an image. Malformed
     * Base64 is caught and gives null, and BitmapFactory also returns null when the bytes are not
     * a supported image, so callers must null-check.
     */
    public static Bitmap base64toBitmap(String base64) {
        try {
            byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp into two-digit day/month/year and hours:minutes,
     * dropping the seconds. Text that cannot be parsed prints as "Data inválida" instead of
     * failing the ticket.
     */
    public static String formatDateTimeMin(String input) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
        try {
            Date date = inputFormat.parse(input);
            // parse(String) signals failure with ParseException rather than null, so the null
            // branch only guards; both paths give the same fallback text.
            return date != null ? outputFormat.format(date) : "Data inválida";
        } catch (ParseException e) {
            e.printStackTrace();
            return "Data inválida";
        }
    }

    /**
     * Same pattern as formatDateTimeMin, but for a date with no time, giving two-digit
     * day/month/year.
     */
    public static String formatDate(String input) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        try {
            Date date = inputFormat.parse(input);
            return date != null ? outputFormat.format(date) : "Data inválida";
        } catch (ParseException e) {
            e.printStackTrace();
            return "Data inválida";
        }
    }

    // Function to wrap text
    public static List<String> wrapText(String text, int limit) {
        // Greedy word wrap: words are split on single spaces and added to the current line until
        // the next one would pass the limit. A word longer than the limit is never split, so that
        // line stays over width.
        List<String> lines = new ArrayList<>();
        // Runs of spaces give empty words. "01  02" splits into "01", "" and "02", and the loop
        // rebuilds "01 ", then "01  02", so the wider gaps callers join with survive wrapping.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            // The +1 counts the space before the word. At limit 32, a 25-character line plus a
            // 7-character word gives 25+7+1 = 33 > 32, so the line is flushed first.
            if (currentLine.length() + word.length() + 1 > limit) {
                // trim drops a trailing space that an empty word may have left just before a
                // break.
                lines.add(currentLine.toString().trim());
                currentLine.setLength(0); // Clear the current line
            }
            if (currentLine.length() > 0) {
                currentLine.append(" ");
            }
            currentLine.append(word);
        }
        // Flushes the last partial line; an empty input gives no final entry from this step.
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString().trim());
        }

        return lines;
    }

    /**
     * Pads only on the left, with half the spare width rounded down. "ABC" in 32 columns gets
     * (32-3)/2 = 14 spaces. Text at or over the width comes back unchanged.
     */
    private String center(String text, int width) {
        if (text.length() >= width) return text;
        int padding = (width - text.length()) / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < padding; i++) sb.append(" ");
        sb.append(text);
        return sb.toString();
    }

    /**
     * Prints a lottery ticket: header, then one block per hunch, then the total and the optional
     * footer. It returns true only after the text is sent and the connection is closed.
     */
    public boolean printLotoTicket(String mac, LotoTicket ticket, AppSettings appSettings) {
        try {
            BluetoothConnection bt = getBluetoothConnectionPrint(mac);
            // Uses windows-1252 text and selects code table 16 on the printer, so accented
            // Portuguese characters map to single bytes.
            EscPosCharsetEncoding encoding = new EscPosCharsetEncoding("windows-1252", 16);
            // 203 dpi, 48 mm printable width and 32 characters per line. The 32-character
            // separators and every wrapText(…, 32) call rely on this width.
            EscPosPrinter printer = new EscPosPrinter(bt, 203, 48, 32, encoding);

            String text = "[L]\n";

            // Adds a centred logo image, the site label, or nothing at all, depending on
            // logoContent.
            text += logoContent(printer, appSettings.getLogo_printer_content(), appSettings.getSite_label());

            text += "[L]<font size='tall'><b>BILHETE: " + ticket.getCoupon() + "</b></font>\n";
            text += "[L]<font size='tall'>EMITIDO: " + formatDateTimeMin(ticket.getCreated_at()) + "</font>\n";
            text += "[L]<font size='tall'>PONTO..: " + ticket.getSeller_name() + "</font>\n";
            text += "[L]<font size='tall'>CLIENTE: " + ticket.getClient_name() + "</font>\n";
            text += "[L]================================\n";
            text += "[L]<font size='tall'>" + ticket.getLottery() + "</font>\n";

            List<LotoTicketHunch> hunches = ticket.getHunches();
            for (LotoTicketHunch hunch : hunches) {
                // "2p500" hunches print only the draw time; every other hunch also prints its
                // contest number.
                if (hunch.getLoto_id().equals("2p500")) {
                    text += "[L]--------------------------------\n";
                    text += "[L]<font size='tall'>EXTRACAO: " + formatDateTimeMin(hunch.getContest_datetime()) + "</font>\n";
                } else {
                    text += "[L]--------------------------------\n";
                    text += "[L]<font size='tall'>CONCURSO: " + hunch.getContest() + "</font>\n";
                    text += "[L]<font size='tall'>EXTRACAO: " + formatDateTimeMin(hunch.getContest_datetime()) + "</font>\n";
                }
                // Black/red hunches read the first two selections as the black and red picks; a
                // list with fewer than two throws, and the whole print returns false.
                if (hunch.getUse_black_red()) {
                    text += "[L]<font size='tall'><b>PRETA...: " + hunch.getSelections().get(0) + "</b></font>\n";
                    text += "[L]<font size='tall'><b>VERMELHA: " + hunch.getSelections().get(1) + "</b></font>\n";
                    text += "[L]<font size='tall'>VALOR: " + formatMoney(hunch.getBet_amount()) + "</font>\n";
                } else {
                    // Selections are joined with two spaces and then wrapped, so long pick lists
                    // continue on further bold lines.
                    String line = String.join("  ", hunch.getSelections());
                    List<String> lines = wrapText(line, 32);
                    for (String l : lines) {
                        text += "[L]<font size='tall'><b>" + l + "</b></font>\n";
                    }
                    text += "[L]<font size='tall'>VALOR: " + formatMoney(hunch.getBet_amount()) + "</font>\n";
                }
            }
            text += "[L]--------------------------------\n";
            text += "[L]<font size='tall'>TOTAL: " + formatMoney(ticket.getBet_amount()) + "</font>\n";
            // The footer is printed only when non-empty and is wrapped to the same 32 columns,
            // preceded by a blank line.
            if (!appSettings.getLoto_footer().isEmpty()) {
                text += "[L]\n";
                List<String> lines = wrapText(appSettings.getLoto_footer(), 32);
                for (String l : lines) {
                    text += "[L]" + l + "\n";
                }
            }


            // The wait sits between sending and disconnecting, and its length grows with the text,
            // including any embedded logo hex.
            printFormatted(printer, text);
            awaitPrinterDrain(text.length());
            printer.disconnectPrinter();

            return true;
        } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                 EscPosBarcodeException e) {
            // Library exceptions and all other exceptions are logged under different messages;
            // both give false, so callers only learn success or failure.
            Log.e("PrinterJava", "Deu ruim, lib", e);
            return false;
        } catch (Exception e) {
            Log.e("PrinterJava", "Error printing receipt", e);
            return false;
        }
    }


    /**
     * Prints a traditional ticket. Each hunch shows its lottery, its date and extraction, its
     * market, its wrapped numbers, and a line with awards times the unit amount equal to the bet
     * amount.
     */
    public boolean printJbTicket(String mac, JbTicket ticket, AppSettings appSettings) {
        try {
            BluetoothConnection bt = getBluetoothConnectionPrint(mac);
            EscPosCharsetEncoding encoding = new EscPosCharsetEncoding("windows-1252", 16);
            EscPosPrinter printer = new EscPosPrinter(bt, 203, 48, 32, encoding);

            String text = "[L]\n";

            text += logoContent(printer, appSettings.getLogo_printer_content(), appSettings.getSite_label());

            text += "[L]<font size='tall'><b>BILHETE: " + ticket.getCoupon() + "</b></font>\n";
            text += "[L]<font size='tall'>EMITIDO: " + formatDateTimeMin(ticket.getCreated_at()) + "</font>\n";
            text += "[L]<font size='tall'>PONTO..: " + ticket.getSeller_name() + "</font>\n";
            text += "[L]<font size='tall'>CLIENTE: " + ticket.getClient_name() + "</font>\n";
            text += "[L]================================\n";
            text += "[L]<font size='tall'>TRADICIONAL</font>\n";

            List<JbTicketHunch> hunches = ticket.getHunches();
            for (JbTicketHunch hunch : hunches) {

                // Numbers are joined with three spaces before wrapping; the empty words this
                // creates keep the gaps (see wrapText).
                List<String> lines = wrapText(String.join("   ", hunch.getHunches()), 32);

                text += "[L]--------------------------------\n";
                // toUpperCase without a locale uses the device default locale.
                text += "[L]<font size='tall'>" + hunch.getLottery().toUpperCase() + "</font>\n";
                text += "[L]<font size='tall'>" + formatDate(hunch.getDate()) + " " + hunch.getExtraction() + "</font>\n";
                text += "[L]<font size='tall'><b>" + hunch.getMarket().toUpperCase() + "</b></font>\n";
                for (String l : lines) {
                    text += "[L]<font size='tall'><b>" + l + "</b></font>\n";
                }
                text += "[L]<font size='tall'>" + hunch.getAwards() + " a " + formatMoney(hunch.getUnit_amount()) + " = " + formatMoney(hunch.getBet_amount()) + "</font>\n";
            }

            // The gift number block is printed only when the value is present and non-empty.
            if (ticket.getGift_number() != null && !ticket.getGift_number().isEmpty()) {
                text += "[L]--------------------------------\n";
                text += "[L]<font size='tall'>MILHAR BRINDE 1/1</font>\n";
                text += "[L]<font size='tall'><b>" + ticket.getGift_number() + "</b></font>\n";
            }


            text += "[L]--------------------------------\n";
            text += "[L]<font size='tall'>TOTAL: " + formatMoney(ticket.getBet_amount()) + "</font>\n";

            // Uses the traditional footer setting, not the lottery one.
            if (!appSettings.getTraditional_footer().isEmpty()) {
                text += "[L]\n";
                List<String> lines = wrapText(appSettings.getTraditional_footer(), 32);
                for (String l : lines) {
                    text += "[L]" + l + "\n";
                }
            }

            printFormatted(printer, text);
            awaitPrinterDrain(text.length());
            printer.disconnectPrinter();

            return true;
        } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                 EscPosBarcodeException e) {
            Log.e("PrinterJava", "Deu ruim, lib", e);
            return false;
        } catch (Exception e) {
            Log.e("PrinterJava", "Error printing receipt", e);
            return false;
        }
    }


    /**
     * Sports ticket layout. The QR code is added only when withQrCode is true and the
     * ticket URL is non-empty.
     */
    public boolean printBetTicket(String mac, BetTicket ticket, BetAppSettings appSettings, boolean withQrCode) {
        // Builds the sports layout. Fields are printed as received from the ticket, and summary
        // amounts are not passed through formatMoney.
        try {
            BluetoothConnection bt = getBluetoothConnectionPrint(mac);
            EscPosCharsetEncoding encoding = new EscPosCharsetEncoding("windows-1252", 16);
            EscPosPrinter printer = new EscPosPrinter(bt, 203, 48, 32, encoding);
            String text = "[L]\n";

            text += logoContent(printer, appSettings.getLogo_printer_content(), appSettings.getSite_label());
            // An extra blank line follows the logo on this layout only.
            text += "[L]\n";

            text += "[L]<font size='tall'>EMITIDO: " + ticket.getHuman_created_at() + "</font>\n";
            text += "[L]<font size='tall'>PONTO..: " + ticket.getVendedor() + "</font>\n";
            text += "[L]<font size='tall'>CLIENTE: " + ticket.getCliente() + "</font>\n";
            text += "[L]================================\n";


            for (BetTicketHunchNew hunch : ticket.getHunches()) {
                text += "[L]--------------------------------\n";

                text += "[L]" + hunch.getSport().toUpperCase() + " - " + hunch.getHuman_datetime() + "\n";
                text += "[L]" + hunch.getLeague() + "\n";
                text += "[L]" + hunch.getHome() + " x " + hunch.getAway() + "\n";

                // A "builder" hunch lists every market and option pair and then prints one
                // combined status. Any other mode prints its single market, option and status.
                if ("builder".equals(hunch.getBet_mode())) {
                    text += "[L]" + "<b>BET BUILDER" + "</b>\n";

                    List<BetTicketHunchSelection> selections = hunch.getSelections();
                    // GANHOU is kept when the list is null, empty, or holds no Perdeu, Aberto or
                    // Encerrado status.
                    String status = "GANHOU";
                    if (selections != null) {
                        for (BetTicketHunchSelection selection : selections) {
                            text += "[L]M: " + selection.getMarket() + "\n";
                            text += "[L]O: " + selection.getOption() + "\n";
                        }

                        // The status rules: Perdeu ends the scan at once; Aberto always overrides;
                        // Encerrado applies only if ABERTO has not been set. Encerrado, Aberto,
                        // Ganhou gives ABERTO. Aberto, Perdeu gives PERDEU. Encerrado, Ganhou
                        // gives ENCERRADO.
                        for (BetTicketHunchSelection selection : selections) {

                            if ("Perdeu".equalsIgnoreCase(selection.getStatus())) {
                                status = "PERDEU";
                                break;
                            } else if ("Aberto".equalsIgnoreCase(selection.getStatus())) {
                                status = "ABERTO";
                            } else if ("Encerrado".equalsIgnoreCase(selection.getStatus())
                                    && !"ABERTO".equals(status)) {
                                status = "ENCERRADO";
                            }
                        }
                    }

                    // The combined price is the hunch's own price, not a product computed here.
                    text += "[L]Cotacao combinada: " + "<b>" + hunch.getPrice() + "</b>\n";
                    text += "[L]Status ---- " + "<b>" + status + "</b>\n";
                } else {
                    // A null market or option prints as empty text instead of throwing.
                    String market = hunch.getMarket() != null ? hunch.getMarket() : "";
                    String option = hunch.getOption() != null ? hunch.getOption() : "";

                    text += "[L]" + "<b>" + market.toUpperCase() + "</b>" + "\n";
                    text += "[L]" + option + " - " + "<b>" + hunch.getPrice() + "</b>\n";
                    text += "[L]Status ---- " + "<b>" + hunch.getStatus().toUpperCase() + "</b>\n";
                }
            }

            text += "[L]--------------------------------\n";
            // These summary values are concatenated as given, so their formatting comes from the
            // ticket data.
            text += "[L]Quantidade de jogos: " + ticket.getTotal_palpites() + "\n";
            text += "[L]Cotacao: " + ticket.getCotacao() + "\n";
            text += "[L]Valor Apostado: " + ticket.getValor_apostado() + "\n";
            text += "[L]Retorno Possivel: " + ticket.getRetorno_possivel() + "\n";
            // The seller-pay line appears only when the ticket's flag is set.
            if (ticket.getSeller_pay()) {
                text += "[L]Cambista Paga: " + ticket.getSeller_pay_amount() + "\n";
            }

            text += "[L]--------------------------------\n";
            text += "[L]<font size='tall'>Bilhete: " + "<b>" + ticket.getCupom() + "</b></font>\n";

            if (withQrCode &&
                    ticket.getTicket_url() != null && !ticket.getTicket_url().isEmpty()) {
                // Generate QR code bitmap
                Bitmap qrBitmap = PrinterQrCode.bitmap(ticket.getTicket_url());

                // Print QR code
                text += "[L]\n";
                // The library converts the QR bitmap to hex at this printer's settings and embeds
                // it in the markup. This lengthens the text, so the drain wait grows up to its
                // 3000 ms cap.
                text += "[C]" + "<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, qrBitmap) + "</img>\n";
                text += "[C]Acompanhamento em tempo real\n";
            }

            // Uses the general footer from the betting settings, wrapped at 32 columns.
            if (!appSettings.getFooter().isEmpty()) {
                text += "[L]\n";
                List<String> lines = wrapText(appSettings.getFooter(), 32);
                for (String l : lines) {
                    text += "[L]" + l + "\n";
                }
            }

            printFormatted(printer, text);
            awaitPrinterDrain(text.length());
            printer.disconnectPrinter();

            return true;
        } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                 EscPosBarcodeException e) {
            Log.e("PrinterJava", "Deu ruim, lib", e);
            return false;
        } catch (Exception e) {
            Log.e("PrinterJava", "Error printing receipt", e);
            return false;
        }
    }

    /**
     * Prints a short framed test message with no logo, to confirm the printer at this MAC accepts
     * data.
     */
    public boolean printReceipt(String mac) {
        try {
            BluetoothConnection bt = getBluetoothConnectionPrint(mac);
            EscPosCharsetEncoding encoding = new EscPosCharsetEncoding("windows-1252", 16);
            EscPosPrinter printer = new EscPosPrinter(bt, 203, 48, 32, encoding);
            String text = "[L]\n[C]================================\n" +
                    "[L]<b>IMPRESSORA CONECTADA</b>\n" +
                    "[C]================================\n";
            printFormatted(printer, text);
            awaitPrinterDrain(text.length());
            printer.disconnectPrinter();

            return true;
        } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                 EscPosBarcodeException e) {
            Log.e("PrinterJava", "Deu ruim, lib", e);
            return false;
        } catch (Exception e) {
            Log.e("PrinterJava", "Error printing receipt", e);
            return false;
        }
    }

    /**
     * Cashier summary. The ticket count prints as a number; every amount passes through
     * formatMoney, so any amount that does not match its pattern prints as received.
     */
    public boolean printCashier(String mac, BetsCashierResponse cashier) {
        // Builds one fixed block; the values follow padded labels, so they line up only as far as
        // the labels share a length.
        try {
            BluetoothConnection bt = getBluetoothConnectionPrint(mac);
            EscPosCharsetEncoding encoding = new EscPosCharsetEncoding("windows-1252", 16);
            EscPosPrinter printer = new EscPosPrinter(bt, 203, 48, 32, encoding);

            // The last line has no alignment tag, which leaves trailing blank space after the
            // total.
            String text = "[L]\n" +
                    "[C]================================\n" +
                    "[L]<font size='tall'><b>CAIXA: APOSTA ESPORTIVA</b></font>\n" +
                    "[L]<font size='tall'>PONTO: " + cashier.getUsername() + "</font>\n" +
                    "[L]<font size='tall'>" + cashier.getHuman_datetime() + "</font>\n" +
                    "[C]--------------------------------\n" +
                    "[L]<font size='tall'>Bilhetes..:       " + cashier.getQuantity() + "</font>\n" +
                    "[L]<font size='tall'>Entrada...:       " + formatMoney(cashier.getEntries()) + "</font>\n" +
                    "[L]<font size='tall'>Em aberto.:       " + formatMoney(cashier.getOpened_entries()) + "</font>\n" +
                    "[L]<font size='tall'>Saida.....:       " + formatMoney(cashier.getOutputs()) + "</font>\n" +
                    "[L]<font size='tall'>Comissao..:       " + formatMoney(cashier.getCommission()) + "</font>\n" +
                    "[L]<font size='tall'>Lancamento:       " + formatMoney(cashier.getReleases()) + "</font>\n" +
                    "[L]\n" +
                    "[L]<font size='tall'>Total.....:       " + formatMoney(cashier.getTotal()) + "</font>\n" +
                    "\n";

            printFormatted(printer, text);
            awaitPrinterDrain(text.length());
            printer.disconnectPrinter();

            return true;
        } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                 EscPosBarcodeException e) {
            Log.e("PrinterJava", "Deu ruim, lib", e);
            return false;
        } catch (Exception e) {
            Log.e("PrinterJava", "Error printing receipt", e);
            return false;
        }
    }

    /**
     * Same summary layout over a reporting period, with the from and to display texts and no
     * open-entries line.
     */
    public boolean printCashierPeriod(String mac, CashierReportResponse report) {
        try {
            BluetoothConnection bt = getBluetoothConnectionPrint(mac);
            EscPosCharsetEncoding encoding = new EscPosCharsetEncoding("windows-1252", 16);
            EscPosPrinter printer = new EscPosPrinter(bt, 203, 48, 32, encoding);

            String text = "[L]\n" +
                    "[C]================================\n" +
                    "[L]<font size='tall'><b>RELATORIO: " + report.getOption() + "</b></font>\n" +
                    "[L]<font size='tall'>PONTO: " + report.getUsername() + "</font>\n" +
                    "[L]<font size='tall'>DE: " + report.getFrom_display() + "</font>\n" +
                    "[L]<font size='tall'>ATE: " + report.getTo_display() + "</font>\n" +
                    "[C]--------------------------------\n" +
                    "[L]<font size='tall'>Bilhetes..:       " + report.getQuantity() + "</font>\n" +
                    "[L]<font size='tall'>Entrada...:       " + formatMoney(report.getEntries()) + "</font>\n" +
                    "[L]<font size='tall'>Saida.....:       " + formatMoney(report.getOutputs()) + "</font>\n" +
                    "[L]<font size='tall'>Comissao..:       " + formatMoney(report.getComission()) + "</font>\n" +
                    "[L]<font size='tall'>Lancamento:       " + formatMoney(report.getRelease()) + "</font>\n" +
                    "[L]\n" +
                    "[L]<font size='tall'>Total.....:       " + formatMoney(report.getTotal()) + "</font>\n" +
                    "\n";

            printFormatted(printer, text);
            awaitPrinterDrain(text.length());
            printer.disconnectPrinter();

            return true;
        } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                 EscPosBarcodeException e) {
            Log.e("PrinterJava", "Deu ruim, lib", e);
            return false;
        } catch (Exception e) {
            Log.e("PrinterJava", "Error printing receipt", e);
            return false;
        }
    }

    /**
     * Prints a results slip: label, then an optional subtitle, then the drawn items for
     * traditional results.
     */
    public boolean printResult(String mac, ResultItem result, AppSettings appSettings) {
        try {
            BluetoothConnection bt = getBluetoothConnectionPrint(mac);
            EscPosCharsetEncoding encoding = new EscPosCharsetEncoding("windows-1252", 16);
            EscPosPrinter printer = new EscPosPrinter(bt, 203, 48, 32, encoding);

            String text = "[L]\n[C]================================\n";
            text += "[L]<font size='tall'><b>" + result.getLabel() + "</b></font>\n";
            // Subtitles of two characters or fewer are skipped, so empty or placeholder values
            // print nothing.
            if (result.getSubtitle().length() > 2) {
                text += "[L]<font size='tall'>" + result.getSubtitle() + "</font>\n[L]\n";
            }

            // Only the "traditional" modality lists position, result and detail for each item.
            // Other modalities print just the label and subtitle.
            if (result.getModality().equals("traditional")) {
                for (ResultItemDetail item : result.getItems()) {
                    text += "[L]<font size='tall'>" + item.getPosition() + " " + item.getResult() + " - " + item.getDetail() + "</font>\n";
                }
            }
            printFormatted(printer, text);
            awaitPrinterDrain(text.length());
            printer.disconnectPrinter();

            return true;
        } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                 EscPosBarcodeException e) {
            Log.e("PrinterJava", "Deu ruim, lib", e);
            return false;
        } catch (Exception e) {
            Log.e("PrinterJava", "Error printing receipt", e);
            return false;
        }
    }

    /**
     * Prints the current device time under the logo, followed by the regulation text wrapped to 32
     * columns.
     */
    public boolean printRegulation(String mac, String regulation, AppSettings appSettings) {
        try {
            BluetoothConnection bt = getBluetoothConnectionPrint(mac);
            // The timestamp is taken when printing, using the default locale and time zone.
            String formattedDate = new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date());
            EscPosCharsetEncoding encoding = new EscPosCharsetEncoding("windows-1252", 16);
            EscPosPrinter printer = new EscPosPrinter(bt, 203, 48, 32, encoding);

            String text = "[L]\n";

            text += logoContent(printer, appSettings.getLogo_printer_content(), appSettings.getSite_label());

            text += "[L]<font size='tall'><b>" + formattedDate + "</b></font>\n" +
                    "[L]\n";

            // Wrapping splits only on spaces; a line break already in the text stays inside a word
            // and goes into the markup as it is.
            List<String> lines = wrapText(regulation, 32);
            for (String l : lines) {
                text += "[L]" + l + "\n";
            }

            printFormatted(printer, text);
            awaitPrinterDrain(text.length());
            printer.disconnectPrinter();

            return true;
        } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                 EscPosBarcodeException e) {
            Log.e("PrinterJava", "Deu ruim, lib", e);
            return false;
        } catch (Exception e) {
            Log.e("PrinterJava", "Error printing receipt", e);
            return false;
        }
    }

    /**
     * Every print path sends its markup through here, so PrinterText.sanitize applies to all
     * receipts, including embedded image hex.
     */
    private static void printFormatted(EscPosPrinter printer, String text)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        printer.printFormattedText(PrinterText.sanitize(text));
    }

    /**
     * Chooses the header. When PrinterLogo is enabled, the header is the decoded image or nothing,
     * with no fallback to the label. Otherwise it is the site label through PrinterLogo.label, or
     * nothing when the label is empty.
     */
    private static String logoContent(EscPosPrinter printer, String logoB64, String siteLabel)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException,
            EscPosBarcodeException {
        if (PrinterLogo.isEnabled()) {
            Bitmap b = base64toBitmap(logoB64);
            // Both an empty setting and an image that fails to decode give no header, so printing
            // goes on without a logo.
            if (!logoB64.isEmpty() && b != null) {
                return "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, b) + "</img>\n";
            }
            return "";
        }
        if (siteLabel.isEmpty()) {
            return "";
        }
        return "[C]<font size='tall'><b>" + PrinterLogo.label(siteLabel) + "</b></font>\n";
    }

    // Gives the printer time to output the data before disconnecting
    private static void awaitPrinterDrain(int contentLength) {
        // The wait is 400 ms plus one ms per 8 characters, capped at 3000. 2000 characters wait
        // 400+250 = 650 ms, and 24000 characters would give 3400, capped to 3000. The calling
        // thread blocks for this time.
        int delay = Math.min(3000, 400 + contentLength / 8);
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it; the print still continues and
            // disconnects.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Finds the paired printer whose device address equals the given MAC exactly, so case must
     * match. With no match it returns null.
     */
    private static BluetoothConnection getBluetoothConnectionPrint(String mac) {
        BluetoothConnection[] bt = new MyBluetoothPrintersConnections().getList();

        BluetoothConnection selectedDevice = null;
        // The loop never breaks, so if two entries share an address the last one is used.
        for (BluetoothConnection item : bt) {
            if (item.getDevice().getAddress().equals(mac)) {
                selectedDevice = item;
            }
        }
        return selectedDevice;
    }
}
