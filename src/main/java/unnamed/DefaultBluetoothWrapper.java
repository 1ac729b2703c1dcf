/*
 * Forwards each BluetoothWrapper call to the BluetoothAdapter given at construction and returns
 * its results unchanged.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class DefaultBluetoothWrapper implements BluetoothWrapper {
    /**
     * Final and set once, so every call on this wrapper goes to the same adapter.
     */
    private final BluetoothAdapter adapter;

    public DefaultBluetoothWrapper(final BluetoothAdapter initialAdapter) {
        assert initialAdapter != null;
        this.adapter = initialAdapter;
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    @Override
    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    @Override
    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    @Override
    public void startDiscovery() {
        adapter.startDiscovery();
    }

}
