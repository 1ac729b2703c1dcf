/*
 * Bluetooth operations for bonded devices and discovery, behind an interface so implementations
 * can be swapped.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

public interface BluetoothWrapper {
    Set<BluetoothDevice> getBondedDevices();

    void cancelDiscovery();

    boolean isDiscovering();

    void startDiscovery();
}
