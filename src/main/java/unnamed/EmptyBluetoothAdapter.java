package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.Set;

/**
 * Stands for the Bluetooth adapter on a device that has none: no paired devices, and discovery
 * never runs.
 */
public class EmptyBluetoothAdapter implements BluetoothWrapper {

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        return Collections.emptySet();
    }

    @Override
    public void cancelDiscovery() {
    }

    @Override
    public boolean isDiscovering() {
        return false;
    }

    @Override
    public void startDiscovery() {
    }
}
