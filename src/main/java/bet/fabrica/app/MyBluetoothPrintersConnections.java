/*
 * Gets the device list from the base BluetoothConnections and opens a connection to the first
 * entry that connects. selectFirstPaired creates an instance and calls the overridden getList.
 * getList logs each device's name and class, then wraps each device in a new BluetoothConnection.
 * selectFirstPaired then calls connect() on each entry in order until one succeeds.
 */
package bet.fabrica.app;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnections;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Classe que busca dispositivos automaticamente
 */
public class MyBluetoothPrintersConnections extends BluetoothConnections {

    public MyBluetoothPrintersConnections() {
        super();
    }

    /**
     * Returns the connected object from the first entry whose connect() does not throw
     * EscPosConnectionException. Each failure is printed and the next entry is tried. The result
     * is null when the list is null or empty, or when every attempt fails.
     */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnections bluetoothPrinters = new MyBluetoothPrintersConnections();
        BluetoothConnection[] bluetoothDevicesList = bluetoothPrinters.getList();
        if (bluetoothDevicesList != null) {
            Log.d("TAG", "selectFirstPaired: " + bluetoothDevicesList.length);
            for (BluetoothConnection device : bluetoothDevicesList) {
                try {
                    return  device.connect();
                } catch (EscPosConnectionException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Overriding getList of BluetoothConnections
     * to show all devices
     */
    @Override
    public BluetoothConnection[] getList() {
        BluetoothConnection[] bluetoothDevicesList = super.getList();

        // A null list from the base class is passed on as null, so callers must check for it.
        if (bluetoothDevicesList == null) {
            return null;
        }

        Log.e("BluetoothDevice", "ENABLE ALL DEVICES");
        BluetoothConnection[] bluetoothDevices = new BluetoothConnection[bluetoothDevicesList.length];
        int i = 0;

        for(BluetoothConnection device: bluetoothDevicesList) {
            BluetoothDevice btDevice = device.getDevice();
            Log.e("BluetoothDevice", "Name: " + btDevice.getName());
            Log.e("BluetoothDevice", "Major Device Class: " + btDevice.getBluetoothClass().getMajorDeviceClass());
            Log.e("BluetoothDevice", "Device Class: " + btDevice.getBluetoothClass().getDeviceClass());

            // Each entry is rebuilt from its BluetoothDevice, and i counts the entries written;
            // with three devices, i ends at 3 and the copy below keeps all three in their original
            // order.
            bluetoothDevices[i] = new BluetoothConnection(btDevice);
            i++;
        }

        BluetoothConnection[] finalBluetoothDevices = new BluetoothConnection[i];
        System.arraycopy(bluetoothDevices, 0, finalBluetoothDevices, 0, i);

        return finalBluetoothDevices;
    }
}
