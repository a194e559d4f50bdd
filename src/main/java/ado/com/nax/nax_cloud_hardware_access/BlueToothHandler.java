/*
 * Wraps the device's default Bluetooth adapter: it checks whether the adapter exists and is on,
 * asks it to turn on, and lists paired devices. The paired-device set is cached in a static field
 * and shared by all later calls.
 */
package ado.com.nax.nax_cloud_hardware_access;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Set;

public class BlueToothHandler {
    /**
     * Stays null until a lookup finds at least one paired device. After that it is never
     * refreshed, so devices paired later are not seen.
     */
    static Set<BluetoothDevice> pairedDevices;

    public static Set<BluetoothDevice> getPairedDevices(Context context )
    {
        if(pairedDevices != null) {
            return pairedDevices;
        }

        try
        {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null)
            {
                return pairedDevices;

            }
            // With no adapter, no paired devices or an exception, the method returns the null
            // cache, so callers must check for null rather than for an empty set.
            if(mBluetoothAdapter.getBondedDevices().size() == 0) {
                return pairedDevices;
            }
            else
                pairedDevices = mBluetoothAdapter.getBondedDevices();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return pairedDevices;

    }
    public static boolean isBlueToothEnabled()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null)
        {
            return false;

        }
        return mBluetoothAdapter.isEnabled();
    }


    public static Boolean requestBluetoothEnable(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null)
        {
            return false;

        }
        if(!mBluetoothAdapter.isEnabled()) {
            // enable() only starts turning the adapter on. The check below may run before that
            // finishes, so false can be returned even when the request succeeds.
            mBluetoothAdapter.enable();
        }
        return mBluetoothAdapter.isEnabled();
    }
}
