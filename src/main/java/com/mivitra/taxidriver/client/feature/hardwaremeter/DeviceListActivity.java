/*
 * Lets the user pick a Bluetooth device. onCreate builds a toolbar over a list, fills the list
 * with the bonded devices, registers discoveryReceiver for found devices and restarts discovery;
 * found devices are then appended unless already listed. A tap cancels discovery and finishes with
 * RESULT_OK and the device address under the BluetoothAddress key, while up and back finish with
 * no result set, which the caller sees as RESULT_CANCELED. onDestroy stops discovery and
 * unregisters the receiver, pairing with what onCreate started.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

import unnamed.BluetoothWrapper;
import unnamed.BluetoothWrapperFactory;

/**
 * Lists the paired Bluetooth devices, and the devices found by a discovery started on opening,
 * each by name and address. Choosing one returns RESULT_OK with its address under
 * ExtraKey.BluetoothAddress; going back returns RESULT_CANCELED. The screen is built in code.
 */
public class DeviceListActivity extends AppCompatActivity {

    public enum ExtraKey {
        /**
         * Its toString, "BluetoothAddress", is the extra's key, so callers must read the address
         * through this same constant.
         */
        BluetoothAddress
    }

    private BluetoothWrapper bluetooth;
    private DeviceAdapter adapter;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getPosition is -1 only for an unlisted device, so bonded devices and devices
                // reported more than once are not added again.
                if (device != null && adapter.getPosition(device) < 0) {
                    adapter.add(device);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code: a vertical layout with the toolbar on top and the list filling the rest.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        content.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView deviceList = new ListView(this);
        content.addView(deviceList, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(content);

        setSupportActionBar(toolbar);
        setTitle(R.string.hardware_meter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        adapter = new DeviceAdapter(this);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener((parent, view, position, id) -> returnDevice(adapter.getItem(position)));

        bluetooth = BluetoothWrapperFactory.getBluetoothAdapterWrapper();
        adapter.addAll(bluetooth.getBondedDevices());

        // Registered before discovery starts, so no found device is missed.
        registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // A running discovery is cancelled first, so a fresh one starts.
        if (bluetooth.isDiscovering()) {
            bluetooth.cancelDiscovery();
        }
        bluetooth.startDiscovery();
    }

    private void returnDevice(BluetoothDevice device) {
        // Stops the scan as soon as a device is chosen.
        bluetooth.cancelDiscovery();
        Intent result = new Intent();
        result.putExtra(ExtraKey.BluetoothAddress.toString(), device.getAddress());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes like back, with no result set, so the caller gets
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        bluetooth.cancelDiscovery();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws, so each must happen once.
        unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }

    /**
     * A device per row: its name (the address again when it has none) over its address.
     */
    private static class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {

        DeviceAdapter(Context context) {
            // getView inflates the two-line item itself, so the resource passed here is 0.
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            BluetoothDevice device = getItem(position);
            // A device without a name shows its address on both lines.
            String name = device.getName();
            ((TextView) view.findViewById(android.R.id.text1)).setText(name != null ? name : device.getAddress());
            ((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
            return view;
        }
    }
}
