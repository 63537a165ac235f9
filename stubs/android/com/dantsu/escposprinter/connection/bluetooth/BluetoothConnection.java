// Stand-in for the DantSu ESC/POS library (com.dantsu.escposprinter), written from the app's callers:
// a paired Bluetooth printer reached over an RFCOMM socket on the Serial Port Profile. The printer's
// bytes go to the socket's output stream (under Robolectric, ShadowBluetoothSocket's sink).
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream stream;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /** Opens the RFCOMM socket unless it is already open; returns this connection. */
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            stream = socket.getOutputStream();
        } catch (IOException e) {
            disconnect();
            throw new EscPosConnectionException("Unable to connect to the Bluetooth device: " + e.getMessage());
        }
        return this;
    }

    /** Sends the bytes to the printer. */
    public void write(byte[] bytes) throws EscPosConnectionException {
        if (!isConnected()) {
            throw new EscPosConnectionException("The Bluetooth device is not connected.");
        }
        try {
            stream.write(bytes);
            stream.flush();
        } catch (IOException e) {
            throw new EscPosConnectionException("Unable to send data to the Bluetooth device: " + e.getMessage());
        }
    }

    /** Closes the stream (the receiving end sees its end) and the socket. */
    public BluetoothConnection disconnect() {
        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) {
        }
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        stream = null;
        socket = null;
        return this;
    }
}
