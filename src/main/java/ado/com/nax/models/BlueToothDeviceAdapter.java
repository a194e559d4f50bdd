/*
 * Fills a spinner with Bluetooth devices. Both the closed spinner and its drop-down list show each
 * device's name in the simple_text_spinner layout. A row passed back for reuse is filled again
 * rather than inflated anew.
 */
package ado.com.nax.models;

import ado.com.nax.nax_cloud.R;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BlueToothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {

    List<BluetoothDevice> BTdevices;

    public BlueToothDeviceAdapter(Context context, int textViewResourceId,List<BluetoothDevice> BTdevices) {
        super(context, textViewResourceId, BTdevices);
        this.BTdevices = BTdevices;
    }

    /**
     * Reads the device through getItem and inflates a row only when none is passed for reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        BluetoothDevice thisBTdevice = getItem(position);

        if(v == null)
            v = LayoutInflater.from(getContext()).inflate(R.layout.simple_text_spinner,parent,false);

        TextView label = v.findViewById(R.id.display_text);
        label.setText(thisBTdevice.getName());

        return v;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if(v == null)
            v = LayoutInflater.from(getContext()).inflate(R.layout.simple_text_spinner,parent,false);

        // Reads the list field directly; a null entry leaves a reused row showing its earlier
        // text.
        BluetoothDevice thisBTdevice = BTdevices.get(position);
        if(thisBTdevice != null){

            TextView label = v.findViewById(R.id.display_text);
            label.setText(thisBTdevice.getName());

        }
        return v;
    }

}
