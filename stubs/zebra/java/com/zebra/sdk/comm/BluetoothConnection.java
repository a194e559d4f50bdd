/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: written
 * for this project from the calls that ado.com.nax.nax_cloud.Printer makes, with only those members.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/** An RFCOMM serial-port link to the paired printer with this MAC address. */
public class BluetoothConnection extends Connection {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private final String macAddress;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new ConnectionException("Bluetooth is not available");
        }
        try {
            BluetoothSocket socket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SERIAL_PORT);
            link = socket;
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            close();
            throw new ConnectionException("Could not connect to " + macAddress, e);
        }
    }
}
