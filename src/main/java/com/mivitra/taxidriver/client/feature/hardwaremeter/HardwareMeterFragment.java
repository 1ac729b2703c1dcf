/*
 * On creation the screen either preselects a meter from its arguments or mirrors the current
 * connection state, and it locks the radio buttons while a meter is connected or connecting. The
 * connect button either sends a disconnect or goes through the Bluetooth enable prompt and then
 * the device list, whose chosen address is sent as a socket request. Progress comes back through
 * two bus subscriptions: ActionCodeData updates the status text and stores the Galsaren model on
 * connect, while PulsarState handles a lost connection. The disconnectRequested flag is set before
 * either kind of disconnect, which lets both handlers tell a requested disconnect from a failure.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import unnamed.ActionCodeData;
import unnamed.BaseFragment;
import unnamed.DeviceDb;
import unnamed.DialogHelper;
import unnamed.PulsarState;
import unnamed.RequestResult;
import unnamed.SocketRequest;

/**
 * Lets the driver pick a Pulsar or Galsaren meter and connect or disconnect it over Bluetooth,
 * updating the status from bus events.
 */
public class HardwareMeterFragment extends BaseFragment {

    @BindView(R.id.tvHWStatus)
    TextView tvHWStatus;
    @BindView(R.id.btnHWConnect)
    TextView btnHWConnect;
    /**
     * The group holds the three meter choices; the code locks and reads only the individual
     * buttons, never the group.
     */
    @BindView(R.id.radio_hw)
    RadioGroup grHardware;
    @BindView(R.id.radio_pulsar)
    RadioButton rdPulsar;
    @BindView(R.id.radio_galsaren620)
    RadioButton rdGalsaren620;
    @BindView(R.id.radio_galsaren700)
    RadioButton rdGalsaren700;

    /**
     * Stays true from the enable prompt until request code 2 returns, so repeated taps on connect
     * open the system prompt only once.
     */
    private boolean enableRequested = false;
    /**
     * Set when the user asks to disconnect and cleared by the next action 13 or PulsarState event,
     * so that event shows as a plain disconnect rather than a failure or lost connection.
     */
    boolean disconnectRequested;

    @Override
    public int getLayoutResId() {
        return R.layout.hardwaremeter_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.hardware_meter);

        Bundle bundle = getArguments();
        // With arguments the screen only preselects a meter and leaves the controls and status
        // text alone; without them it reflects the live connection state.
        if (bundle != null) {
            // just init radio button and wait for user select
            if (bundle.getBoolean("is_pulsar")) {
                // select pulsar
                rdPulsar.setChecked(true);
            } else {
                // A stored type of 0 selects the 700, and any other value, for example 1, selects
                // the 620.
                DeviceDb deviceDb = DeviceDb.getInstance(getActivity());
                int galsarenType = deviceDb.getGalsarenType();
                // select galsaren
                if (galsarenType == 0) {
                    rdGalsaren700.setChecked(true);
                } else {
                    rdGalsaren620.setChecked(true);
                }
            }
        } else {
            int status = getHardwareConnectionState();
            // A non-zero Pulsar state takes priority; only when it is 0 is the Galsaren state
            // checked. Pulsar states other than 2 and 3 leave the screen unchanged.
            if (status != 0) {
                switch (status) {
                    case 3:
                        rdPulsar.setChecked(true);
                        // Locking the radio buttons while connected or connecting keeps the driver
                        // from switching meter type during a live connection; enableDeviceControls
                        // undoes this once the screen shows disconnected.
                        disableDeviceControls();
                        tvHWStatus.setText(String.format(getString(R.string.hw_connected), getHardwareName()));
                        btnHWConnect.setText(R.string.disconnect);
                        break;
                    case 2:
                        rdPulsar.setChecked(true);
                        disableDeviceControls();
                        tvHWStatus.setText(String.format(getString(R.string.hw_connecting), getHardwareName()));
                        btnHWConnect.setText(R.string.disconnect);
                        break;
                }
            } else {
                // Galsaren states 2 and 1 show connected and connecting, 0 and 3 show
                // disconnected; the device name comes from the meter library's stored value.
                switch (BtMeterApplication.getAppInstance().getConnectionState()) {
                    case 2:
                        DeviceDb deviceDb = DeviceDb.getInstance(getActivity());
                        int galsarenType = deviceDb.getGalsarenType();
                        // select galsaren
                        if (galsarenType == 0) {
                            rdGalsaren700.setChecked(true);
                        } else {
                            rdGalsaren620.setChecked(true);
                        }
                        disableDeviceControls();
                        tvHWStatus.setText(String.format(getString(R.string.hw_connected), BtMeterApplication.getAppInstance().getStoredDeviceName()));
                        btnHWConnect.setText(R.string.disconnect);
                        break;
                    case 1:
                        // galsaren
                        DeviceDb deviceDb2 = DeviceDb.getInstance(getActivity());
                        int galsarenType2 = deviceDb2.getGalsarenType();
                        // select galsaren
                        if (galsarenType2 == 0) {
                            rdGalsaren700.setChecked(true);
                        } else {
                            rdGalsaren620.setChecked(true);
                        }
                        disableDeviceControls();
                        tvHWStatus.setText(String.format(getString(R.string.hw_connecting), BtMeterApplication.getAppInstance().getStoredDeviceName()));
                        btnHWConnect.setText(R.string.disconnect);
                        break;
                    case 0:
                    case 3:
                        enableDeviceControls();
                        // The disconnect string serves as the disconnected status text, here and
                        // in both event handlers.
                        tvHWStatus.setText(R.string.disconnect);
                        btnHWConnect.setText(R.string.connect);
                        break;
                }
            }
        }
    }

    /**
     * Only re-enables the device radio buttons so the user can choose again.
     */
    private void enableDeviceControls() {
        rdPulsar.setClickable(true);
        rdGalsaren700.setClickable(true);
        rdGalsaren620.setClickable(true);
    }

    /**
     * setClickable(false) leaves each button visible and keeps its checked state, but taps on it
     * no longer change the selection.
     */
    private void disableDeviceControls() {
        rdPulsar.setClickable(false);
        rdGalsaren700.setClickable(false);
        rdGalsaren620.setClickable(false);
    }

    @OnClick(R.id.btnHWConnect)
    void onHWConnectClick() {
        // The selected radio button, not the live connection, decides which meter family the click
        // targets; for Pulsar, any state other than 0 or 3 does nothing.
        if (rdPulsar.isChecked()) {
            int status = getHardwareConnectionState();
            switch (status) {
                case 0:
                    // request connect
                    ensureBluetoothEnabled();
                    break;
                case 3:
                    // request disconnect
                    disconnectRequested = true;
                    sendRequest(new SocketRequest("disconnect", 8, null));
                    break;
            }
        } else {
            // For Galsaren, isMeterConnected is the only check, so any state other than connected
            // starts a new connection attempt.
            if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                // request disconnect
                disconnectRequested = true;
                // The Galsaren disconnect goes through a local broadcast rather than the socket
                // request used for Pulsar.
                Intent intent = new Intent("galsaren.disconnect");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } else {
                // request connect
                ensureBluetoothEnabled();
            }
        }
    }

    private void ensureBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            openDeviceList();
        } else {
            if (!bluetoothAdapter.isEnabled() && !enableRequested) {
                // Set before the prompt so that taps made while it is showing do not open another
                // one.
                enableRequested = true;
                Intent broadcastIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(broadcastIntent, 2);
            }
        }
    }

    private void openDeviceList() {
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        // Request code 1 routes the picked device back to onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A cancelled pick sends nothing and shows no progress.
                if (resultCode == Activity.RESULT_OK) {
                    // onHardwareState closes this progress dialog on action 12, or on action 13
                    // when no disconnect was requested.
                    DialogHelper.showProgress(getActivity());
                    String macAddress = data.getStringExtra(DeviceListActivity.ExtraKey.BluetoothAddress.toString());
                    // The boolean tells the request whether the chosen address is a Pulsar or a
                    // Galsaren meter.
                    SocketRequest request = new SocketRequest(rdPulsar.isChecked(), macAddress, null);
                    request.setMode(6);
                    sendRequest(request);
                }
                break;

            case 2:
                // Cleared whatever the result, so that after the user declines, a later connect
                // tap can ask again.
                enableRequested = false;
                if (resultCode == Activity.RESULT_OK) {
                    openDeviceList();
                }
                break;
        }
    }

    @Subscribe
    public void onHardwareState(ActionCodeData data) {
        // Actions 11, 12 and 13 set the connecting, connected and disconnected or failed text, and
        // other codes are ignored; data.getData() fills the placeholder in the status strings.
        switch (data.getAction()) {
            case 11:
                disableDeviceControls();
                tvHWStatus.setText(String.format(getString(R.string.hw_connecting), data.getData()));
                break;
            case 12:
                disableDeviceControls();
                DialogHelper.closeMessage();
                tvHWStatus.setText(String.format(getString(R.string.hw_connected), data.getData()));
                btnHWConnect.setText(R.string.disconnect);

                DeviceDb deviceDb = DeviceDb.getInstance(getActivity());
                // Remembers the connected Galsaren model (0 for 700, 1 for 620) so later screens
                // preselect it.
                if (!rdPulsar.isChecked()) {
                    deviceDb.addGalsarenType(rdGalsaren700.isChecked() ? 0 : 1);
                }
                break;
            case 13:
                enableDeviceControls();
                // Without a pending disconnect, the event counts as a failed attempt and closes
                // the progress dialog opened in onActivityResult; with one, the flag is consumed
                // and the screen just returns to disconnected.
                if (!disconnectRequested) {
                    DialogHelper.closeMessage();
                    tvHWStatus.setText(R.string.hw_connect_failed);
                    btnHWConnect.setText(R.string.connect);
                } else {
                    disconnectRequested = false;
                    tvHWStatus.setText(R.string.disconnect);
                    btnHWConnect.setText(R.string.connect);
                }
                break;
        }
    }

    @Subscribe
    public void onHardwareConnectionErrorEvent(PulsarState state) {
        // Returns the screen to disconnected and reselects the meter family named by the event,
        // using the stored Galsaren model to choose between 700 and 620.
        tvHWStatus.setText(R.string.disconnect);
        btnHWConnect.setText(R.string.connect);
        enableDeviceControls();
        FragmentActivity activity = getActivity();
        if (state.isPulsar()) {
            rdPulsar.setChecked(true);
        } else {
            DeviceDb deviceDb = DeviceDb.getInstance(activity);
            int galsarenType = deviceDb.getGalsarenType();
            // select galsaren
            if (galsarenType == 0) {
                rdGalsaren700.setChecked(true);
            } else {
                rdGalsaren620.setChecked(true);
            }
        }
        if (!disconnectRequested) {
            // An unrequested loss offers a retry whose confirm action reruns onHWConnectClick with
            // the radio button selected just above.
            DialogHelper.showMessageConfirm(activity, R.string.hw_lost_connection, R.string.cancel, R.string.try_again, this::onHWConnectClick);
        } else {
            disconnectRequested = false;
        }
    }

    @Override
    public void onSocketResponse(String tag, RequestResult requestResult) {

    }
}
