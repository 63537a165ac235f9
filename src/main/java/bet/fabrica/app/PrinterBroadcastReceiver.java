/*
 * Logs the doubles onRealCurrentLength and onRealTotalLength from each received intent, using 0
 * when an extra is absent. It keeps no state and does nothing else with the intent.
 */
package bet.fabrica.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PrinterBroadcastReceiver extends BroadcastReceiver {

    public PrinterBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Aqui você pode lidar com mensagens broadcast da impressora, se necessário
        Log.d("PrinterBroadcast", "onRealCurrentLength: " + intent.getDoubleExtra("onRealCurrentLength", 0));
        Log.d("PrinterBroadcast", "onRealTotalLength: " + intent.getDoubleExtra("onRealTotalLength", 0));
    }
}
