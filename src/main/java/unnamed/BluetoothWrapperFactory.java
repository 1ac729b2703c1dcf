/*
 * Picks a BluetoothWrapper: one that wraps the default adapter when the device has one, otherwise
 * an EmptyBluetoothAdapter.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

public class BluetoothWrapperFactory {

    private BluetoothWrapperFactory(){
        // Do nothing
    }

    public static BluetoothWrapper getBluetoothAdapterWrapper() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null)
            return new DefaultBluetoothWrapper(adapter);

        return new EmptyBluetoothAdapter();
    }

}
