package ca.galsaren.meter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application base that holds the Galsaren meter link state for the meter classes: the
 * connection state reported by BtMeterService (0 disconnected, 1 connecting, 2 connected), and the
 * chosen meter's Bluetooth address and name, which are kept across restarts.
 */
public class BtMeterApplication extends Application {

    private static BtMeterApplication appInstance;

    private volatile boolean meterConnected;
    private volatile int connectionState;

    public static BtMeterApplication getAppInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        BtMessageFactory.init(this);
    }

    private SharedPreferences getMeterPreferences() {
        return getSharedPreferences("BtMeter", Context.MODE_PRIVATE);
    }

    public boolean isMeterConnected() {
        return meterConnected;
    }

    public void setMeterConnected(boolean meterConnected) {
        this.meterConnected = meterConnected;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public String getStoredMeterAddress() {
        return getMeterPreferences().getString("meterAddress", "");
    }

    public void setStoredMeterAddress(String address) {
        getMeterPreferences().edit().putString("meterAddress", address).apply();
    }

    public String getStoredDeviceName() {
        return getMeterPreferences().getString("deviceName", "");
    }

    public void setStoredDeviceName(String name) {
        getMeterPreferences().edit().putString("deviceName", name).apply();
    }
}
