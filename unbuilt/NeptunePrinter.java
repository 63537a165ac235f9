/*
 * Gets a printer through the NeptuneLite DAL and prints a string on it. PrinterHelper is an
 * ordinary method, not a constructor, so it must be called after construction to fill the printer
 * field; until it succeeds, printText only logs an error.
 */
package bet.fabrica.app;

import android.content.Context;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

public class NeptunePrinter {
    private static final String TAG = "PrinterHelper";
    private IPrinter printer;

    public void PrinterHelper(Context context) {
        try {
            // Obter a instância da DAL
            IDAL dal = NeptuneLiteUser.getInstance().getDal(context);
            // Inicializar o IPrinter
            printer = dal.getPrinter();
            Log.d(TAG, "Impressora conectada");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao obter a impressora", e);
        }
    }

    public void printText(String textToPrint) {
        try {
            if (printer == null) {
                Log.e(TAG, "Impressora não disponível");
                return;
            }
            // Each call resets the printer, sets FONT_24_48 for both ASCII and extended code,
            // queues the text, then starts printing; a PrinterDevException from any step is only
            // logged.
            printer.init();
            printer.fontSet(EFontTypeAscii.FONT_24_48, EFontTypeExtCode.FONT_24_48);
            printer.printStr(textToPrint, null);
            printer.start();
            Log.d(TAG, "Impressão realizada com sucesso");
        } catch (PrinterDevException e) {
            Log.e(TAG, "Erro ao imprimir", e);
        }
    }

}
