/*
 * Keeps an RFCOMM connection to the meter whose address the application has stored, and hands its
 * streams to a BtStreamManager. Local broadcasts drive it: "galsaren.connect" and
 * "galsaren.disconnect" start or tear down a connection, "galsaren.disconnected" resets the state,
 * and "galsaren.sendCommand" bytes are written through the stream manager. connect() runs
 * connectSocket() on a new thread, and on success startStreaming() starts the manager on a read
 * thread and announces "galsaren.connected". The connection state is 0 not connected, 1 connecting
 * and 2 connected; it is mirrored into BtMeterApplication and broadcast on each update.
 */
package ca.galsaren.meter;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BtMeterService extends Service {

    private int connectionState;
    /**
     * The well-known Serial Port Profile UUID, used to open the RFCOMM socket.
     */
    private static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private InputStream inputStream;
    private OutputStream outputStream;

    private BluetoothSocket socket;
    private BluetoothDevice remoteDevice;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private final IBinder binder = new LocalBinder();

    private Thread readThread;
    /**
     * It is volatile because a connect thread compares itself with this field after a failed
     * attempt, while connect() on another thread may already have replaced it.
     */
    private volatile Thread connectThread;
    private BtStreamManager streamManager;
    private String meterAddress = "";

    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The device extra is read only for its bond state. Both branches call connect(),
            // which uses the stored address, not this device.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = device.getBondState();

            if (bondState==BluetoothDevice.BOND_BONDED){
                connect();
            }else{
                Toast.makeText(context,"Initiating pairing request",Toast.LENGTH_LONG).show();
                connect();
            }
        }
    };

    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disconnect();
        }
    };
    private final BroadcastReceiver disconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This only sets the state to 0; it neither closes the socket nor stops the read
            // thread.
            updateConnectionState(0);
        }
    };

    private final BroadcastReceiver sendCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bytes go through the streamManager created by the latest startStreaming().
            writeBytes(intent.getByteArrayExtra("MSG"));
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerLocalReceiver(connectReceiver, new IntentFilter("galsaren.connect"));
        registerLocalReceiver(disconnectReceiver, new IntentFilter("galsaren.disconnect"));
        registerLocalReceiver(disconnectedReceiver, new IntentFilter("galsaren.disconnected"));

        registerLocalReceiver(sendCommandReceiver, new IntentFilter("galsaren.sendCommand"));

        if (bluetoothAdapter == null)
        {
            Toast.makeText(this,"Bluetooth is not available!",Toast.LENGTH_LONG).show();
        }
        else {
            // Turns Bluetooth on if needed, then connects unless the application already reports a
            // meter connection.
            if (!bluetoothAdapter.isEnabled())
            {
                bluetoothAdapter.enable();
            }
            BtMeterApplication mApplication = BtMeterApplication.getAppInstance();
            if(!mApplication.isMeterConnected()){
                connect();
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterLocalReceiver(connectReceiver);
        unregisterLocalReceiver(disconnectReceiver);
        unregisterLocalReceiver(disconnectedReceiver);

        unregisterLocalReceiver(sendCommandReceiver);
        // disconnect(false) keeps the stored meter, so when the service is created again, onCreate
        // reconnects to the same address.
        disconnect(false);
        super.onDestroy();
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter){
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }


    public class LocalBinder extends Binder {
    }

    // write this array of bytes to streamManager
    private void writeBytes(byte [] bytes){
        streamManager.write(bytes);
    }

    // connect to the meter
    public void connect() {

        // Closing first without forgetting the meter keeps the stored address that is read just
        // below.
        disconnect(false); // break any active connection

        Log.i("BtMeterService", "Attempting to connect...");
        updateConnectionState(1);

        if (bluetoothAdapter!=null && bluetoothAdapter.isEnabled())
        {
            BtMeterApplication mApplication = BtMeterApplication.getAppInstance();
            meterAddress = mApplication.getStoredMeterAddress();
            // The address must be non-empty and pass checkBluetoothAddress before a thread is
            // started; otherwise a toast says which check failed.
            if (meterAddress.length() > 0 && BluetoothAdapter.checkBluetoothAddress(meterAddress)) {
                // Each call starts a fresh thread and stores it in connectThread, so an older
                // attempt that is still running can see it is no longer current. Exceptions that
                // escape connectSocket end the thread without a state change.
                connectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            connectSocket();
                        }
                        catch (IOException e) {
                            return;
                        }
                        catch (InterruptedException e) {
                            return;
                        }
                    }
                });
                connectThread.start();
            }else{
                if (meterAddress.length()==0) {
                    Toast.makeText(this, "No Bluetooth Meter Chosen", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this, "Invalid Bluetooth Address!", Toast.LENGTH_LONG).show();
                }
            }

        }
        else
        {
            Toast.makeText(this,"Unable to enable Bluetooth!",Toast.LENGTH_LONG).show();
        }

    }

    // try to connect a socket to the saved meter address
    private void connectSocket() throws IOException, InterruptedException {

        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this,"Bluetooth is not enabled!",Toast.LENGTH_LONG).show();
        }

        remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(meterAddress);

        BtMeterApplication mApplication = BtMeterApplication.getAppInstance();
        if (!mApplication.isMeterConnected()) {
            bluetoothAdapter.cancelDiscovery();
            BluetoothSocket attempt;
            // The socket is replaced under this object's lock, the same one disconnect() holds. It
            // is also kept in the local attempt, so the blocking connect() below runs outside the
            // lock and is not affected if the field is swapped or cleared meanwhile.
            synchronized (this) {
                if (socket!=null){
                    socket.close();
                    socket = null;
                }

                socket = remoteDevice.createRfcommSocketToServiceRecord(serialPortUuid);
                attempt = socket;
            }
            try {
                attempt.connect();
                
                if (!attempt.isConnected()) {
                    throw new IOException();// treat as a failed attempt
                }
                else {
                    synchronized (this) {
                        // Only an attempt that is still the current socket moves to state 2 and
                        // starts streaming. If disconnect() or a newer connect() replaced or
                        // cleared the field meanwhile, this attempt does nothing further.
                        if (socket == attempt) {
                            updateConnectionState(2);
                            startStreaming();
                        }
                    }
                }
            } catch (IOException ex) {
                // Closing the socket from another thread also makes a pending connect() throw,
                // which lands here.
                Log.e("BtMeterService", "Connection attempt failed...", ex);
                // wait one second before reporting the failure
                Thread.sleep(1000);
                // After the one-second pause, only the thread still stored in connectThread
                // reports state 0, so a superseded attempt cannot overwrite a newer one's state.
                // For example, if connect() ran again during the wait, the newer thread owns the
                // state.
                if (Thread.currentThread() == connectThread) {
                    updateConnectionState(0);
                }
            }
        }
    }

    // process bytes from successful connection
    private void startStreaming() throws IOException {
        Log.i("BtMeterService", "Connected to meter");
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();

        // This runs under the lock taken in connectSocket. BtStreamManager does the reading on
        // readThread, and writeBytes writes through the same object. The "galsaren.connected"
        // broadcast is sent only after the read thread has started.
        streamManager = new BtStreamManager(this,inputStream, outputStream);

        readThread = new Thread(streamManager);
        readThread.start();


        broadcastIntent(new Intent("galsaren.connected"));
    }

    private void broadcastIntent(Intent intent){
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // set the member connectionState and broadcast an Intent
    private void updateConnectionState(int state) {
        // This is called from connect threads as well as from the main thread. State 2 marks the
        // application connected and 0 or 1 mark it not connected, and every call broadcasts
        // "galsaren.connectionChanged" with the new value.
        this.connectionState = state;

        BtMeterApplication mApplication = BtMeterApplication.getAppInstance();
        mApplication.setConnectionState(state);
        mApplication.setMeterConnected(state==2);

        Intent intent = new Intent("galsaren.connectionChanged");
        intent.putExtra("CONNECTION_STATE", state);

        broadcastIntent(intent);
    }

    public synchronized int getState() {
        return connectionState;
    }


    // close the socket; when connected, also forget the stored meter and stop the read thread
    public synchronized void disconnect() {
        disconnect(true);
    }

    // close the socket; when connected, stop the read thread and forget the stored meter if asked
    private synchronized void disconnect(boolean forgetMeter) {
        Log.i("BtMeterService","disconnect");
        // There is nothing to do if no connect thread was ever started or no socket exists.
        if (connectThread == null ||socket==null) return;

        // When the state is not 2, the socket is just closed and the method returns, leaving the
        // stored meter and the read thread alone; a close that throws is tried again. The state
        // itself is never changed here: disconnectedReceiver or a failed connect attempt sets it
        // to 0.
        while (getState()!=2){
            try{
                socket.close();
                socket = null;
                return;
            }catch (IOException e){
            }
        }

        BtMeterApplication mApplication = BtMeterApplication.getAppInstance();
        // Only a connected disconnect clears the stored address and device name, and only when
        // asked, before the socket is closed and the read thread interrupted.
        if (forgetMeter) {
            mApplication.setStoredMeterAddress("");
            mApplication.setStoredDeviceName("");
        }

        try{
            socket.close();
            socket = null;
            readThread.interrupt();

        }catch (IOException e){}
    }
}
