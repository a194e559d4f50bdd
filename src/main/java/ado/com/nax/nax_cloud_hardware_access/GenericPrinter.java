package ado.com.nax.nax_cloud_hardware_access;

import ado.com.nax.nax_cloud.Notifications;
import ado.com.nax.nax_cloud.R;
import ado.com.nax.nax_cloud.SettingsHelper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * One connection lives in static fields, so only one printer is open at a time.
 */
public class GenericPrinter {
    private static BluetoothSocket socketConnection;
    private static BluetoothDevice printingDevice;
    private static OutputStream mmOutputStream;
    public static Boolean openPrinter(Context context)
    {
        if(!BlueToothHandler.isBlueToothEnabled()){
            Notifications.showToastMessage(context, context.getResources().getString(R.string.bluetooth_service_not_enable));
            return false;
        }
        Set<BluetoothDevice> pairedDevices = BlueToothHandler.getPairedDevices(context);
        try {
            // A device is matched by name only once. Later openings reuse it even if the saved
            // printer name changes. With nothing paired there is no device to match.
            if(printingDevice == null && pairedDevices != null){
                for(BluetoothDevice device : pairedDevices){
                    String name = device.getName();
                    // The match is exact and case-sensitive against the saved printer name. A
                    // device whose name can't be read matches nothing.
                    if(SettingsHelper.getPrinterName(context).equals(name)){
                        printingDevice = device;
                        break;
                    }
                }
            }

            if(printingDevice == null){
                return false;
            }
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            socketConnection = printingDevice.createRfcommSocketToServiceRecord(uuid);
            // connect() blocks until the link is up or fails, so call this off the UI thread.
            socketConnection.connect();
            mmOutputStream = socketConnection.getOutputStream();

        }
        catch (IOException e) {
            e.printStackTrace();
            // The socket that failed to connect is released.
            try {
                if(socketConnection != null){
                    socketConnection.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return false;
        }

        // True means a matching device was found and connected. An IOException during connect is
        // printed and false is returned.
        return true;
    }
    /**
     * Writes are silently skipped until openPrinter has set the stream. getBytes() uses the
     * platform default charset.
     */
    public static void print(String Data){
        try
        {
            if(mmOutputStream!=null){
                mmOutputStream.write(Data.getBytes());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public static void print(byte[] data){
        try
        {
            if(mmOutputStream!=null){
                mmOutputStream.write(data);

            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }
    /**
     * The socket is closed only when a stream exists. The fields keep their closed objects
     * afterwards.
     */
    public static void closePrinter(){
        try{
            if(mmOutputStream!=null){
                mmOutputStream.close();
                socketConnection.close();
            }
        }catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
