// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// the paired devices that declare themselves printers (Bluetooth major class IMAGING), and the first
// of them that connects.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothClass;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPrintersConnections extends BluetoothConnections {

    /** The first paired printer that accepts a connection, connected; null when none does. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnection[] printers = new BluetoothPrintersConnections().getList();
        if (printers != null) {
            for (BluetoothConnection printer : printers) {
                try {
                    return printer.connect();
                } catch (EscPosConnectionException e) {
                    // try the next one
                }
            }
        }
        return null;
    }

    @Override
    public BluetoothConnection[] getList() {
        BluetoothConnection[] all = super.getList();
        if (all == null) {
            return null;
        }
        List<BluetoothConnection> printers = new ArrayList<>();
        for (BluetoothConnection connection : all) {
            BluetoothClass deviceClass = connection.getDevice().getBluetoothClass();
            if (deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                printers.add(connection);
            }
        }
        return printers.toArray(new BluetoothConnection[0]);
    }
}
