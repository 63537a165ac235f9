// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// the list of the phone's paired Bluetooth devices, each as a BluetoothConnection. The app subclasses
// it (MyBluetoothPrintersConnections) and overrides getList().
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothConnections {

    public BluetoothConnections() {
    }

    /**
     * Every paired device of the default adapter, or null when the phone has no Bluetooth adapter or
     * it is switched off.
     */
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> paired = adapter.getBondedDevices();
        BluetoothConnection[] list = new BluetoothConnection[paired.size()];
        int i = 0;
        for (BluetoothDevice device : paired) {
            list[i++] = new BluetoothConnection(device);
        }
        return list;
    }
}
