/*
 * Drives one CDC-ACM adapter through the USB host API. startUartConnection finds the adapter at
 * portIndex and opens it, or first asks the user for access and then opens from the permission
 * broadcast. Opening claims the interfaces and sends the line coding and control line state. It
 * then publishes the connection and starts a reader thread that splits incoming bytes into pieces
 * for onDataReceived. sendCommand writes on the caller's thread through the same connection, and
 * destroyUartConnection stops the reader and releases everything.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.Charset;

/**
 * A serial (UART) link to a device on a USB serial adapter of the standard CDC-ACM class, through
 * the Android USB host API. The line settings are sent to the adapter when it is opened. Received
 * bytes are handed to onDataReceived as text, one piece per line or per frame ending in '#'.
 * Access to the adapter is asked from the user the first time; the link opens once it is given.
 */
public abstract class SerialConnection {
    /**
     * The same action is used for the PendingIntent sent with the request and for the receiver's
     * IntentFilter, which is how the grant reaches open.
     */
    private static final String ACTION_USB_PERMISSION = "unnamed.SerialConnection.USB_PERMISSION";
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    /**
     * Used for control transfers and writes; reads use a shorter timeout so the loop can notice a
     * stop.
     */
    private static final int TIMEOUT_MS = 1000;
    private static final Charset ASCII = Charset.forName("US-ASCII");

    protected Logger logger;

    private final Context context;
    private final int baudRate;
    private final byte stopBits;
    private final byte dataBits;
    private final byte parity;
    private final byte flowControl;
    /**
     * Which of the attached CDC-ACM adapters to use, 0 for the first.
     */
    private final int portIndex;

    /**
     * Non-null only once open has configured the adapter; start, open, destroy and sendCommand all
     * check it.
     */
    private UsbDeviceConnection connection;
    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    /**
     * Volatile because destroy clears it on one thread while the reader thread polls it.
     */
    private volatile boolean reading;
    /**
     * Tracks registration because unregistering a receiver that is not registered throws.
     */
    private boolean permissionReceiverRegistered;

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
                open(device);
            } else {
                log("USB serial permission denied");
            }
        }
    };

    /**
     * @param stopBits    1 or 2
     * @param dataBits    5 to 8
     * @param parity      0 none, 1 odd, 2 even, 3 mark, 4 space
     * @param flowControl 0 none (DTR and RTS are raised), anything else leaves them to the device
     */
    public SerialConnection(int baudRate, byte stopBits, byte dataBits, byte parity, byte flowControl,
                            int portIndex, Context context, Logger logger) {
        this.baudRate = baudRate;
        this.stopBits = stopBits;
        this.dataBits = dataBits;
        this.parity = parity;
        this.flowControl = flowControl;
        this.portIndex = portIndex;
        // The application context is kept so that the registered receiver and the system service
        // lookups don't depend on a short-lived activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.logger = logger;
    }

    protected abstract void onDataReceived(String data);

    /**
     * Opens the adapter, or asks for access to it first.
     */
    protected synchronized void startUartConnection() {
        // Already open means nothing to do, which also makes resumeUartConnection a no-op while
        // the link is up.
        if (connection != null) {
            return;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = findDevice(manager);
        if (device == null) {
            log("no USB serial adapter attached");
            return;
        }
        if (manager.hasPermission(device)) {
            open(device);
        } else {
            if (!permissionReceiverRegistered) {
                context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                permissionReceiverRegistered = true;
            }
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0));
        }
    }

    protected void resumeUartConnection() {
        startUartConnection();
    }

    protected synchronized void destroyUartConnection() {
        // Clearing reading, and then connection, ends the reader loop after its current read
        // returns, within 200 ms.
        reading = false;
        if (permissionReceiverRegistered) {
            context.unregisterReceiver(permissionReceiver);
            permissionReceiverRegistered = false;
        }
        if (connection != null) {
            connection.releaseInterface(dataInterface);
            if (controlInterface != null) {
                connection.releaseInterface(controlInterface);
            }
            connection.close();
            connection = null;
        }
    }

    /**
     * Writes the text as ASCII. False when the link is not open or the write fails.
     */
    protected boolean sendCommand(String command) {
        // Read once so that the null check and the transfer use the same connection even if
        // destroy runs meanwhile.
        UsbDeviceConnection current = connection;
        if (current == null) {
            return false;
        }
        byte[] bytes = command.getBytes(ASCII);
        // bulkTransfer returns the byte count or a negative value on failure, so a short or failed
        // write gives false.
        return current.bulkTransfer(outEndpoint, bytes, bytes.length, TIMEOUT_MS) == bytes.length;
    }

    private UsbDevice findDevice(UsbManager manager) {
        int index = 0;
        // Only devices with a CDC data interface are counted: with portIndex 1 the second such
        // device is returned, in the order the device map gives them.
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (findInterface(device, UsbConstants.USB_CLASS_CDC_DATA) != null) {
                if (index == portIndex) {
                    return device;
                }
                index++;
            }
        }
        return null;
    }

    private static UsbInterface findInterface(UsbDevice device, int interfaceClass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == interfaceClass) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    private synchronized void open(UsbDevice device) {
        if (connection != null) {
            return;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDeviceConnection opened = manager.openDevice(device);
        if (opened == null) {
            log("cannot open USB serial adapter");
            return;
        }
        // The control interface may be absent; then requests go to interface 0 and no control
        // interface is claimed.
        controlInterface = findInterface(device, UsbConstants.USB_CLASS_COMM);
        dataInterface = findInterface(device, UsbConstants.USB_CLASS_CDC_DATA);
        inEndpoint = null;
        outEndpoint = null;
        // Keeps the bulk endpoints of the data interface; if there are several in one direction,
        // the last one wins.
        for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = dataInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpoint = endpoint;
                } else {
                    outEndpoint = endpoint;
                }
            }
        }
        // Without both bulk endpoints, or when the data interface cannot be claimed, the device is
        // closed and the link stays shut.
        if (inEndpoint == null || outEndpoint == null || !opened.claimInterface(dataInterface, true)) {
            log("USB serial adapter has no usable data interface");
            opened.close();
            return;
        }
        int controlIndex = 0;
        if (controlInterface != null) {
            opened.claimInterface(controlInterface, true);
            controlIndex = controlInterface.getId();
        }
        // CDC line coding: rate (little endian), stop bits (0 = 1, 1 = 1.5, 2 = 2), parity, data bits.
        byte[] lineCoding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == 2 ? 2 : 0), parity, dataBits};
        int requestType = UsbConstants.USB_TYPE_CLASS | 0x01;
        // At 9600 baud (0x2580) the rate bytes are 0x80, 0x25, 0, 0; stopBits 2 sends 2 and any
        // other value sends 0, so 1.5 is never requested.
        opened.controlTransfer(requestType, SET_LINE_CODING, 0, controlIndex, lineCoding, lineCoding.length, TIMEOUT_MS);
        // Value 0x03 raises DTR (bit 0) and RTS (bit 1); any other flowControl sends 0.
        opened.controlTransfer(requestType, SET_CONTROL_LINE_STATE, flowControl == 0 ? 0x03 : 0, controlIndex, null, 0, TIMEOUT_MS);
        // The connection is published only after setup, so sendCommand cannot write to an adapter
        // that is not configured yet.
        connection = opened;
        reading = true;
        new Thread(this::readLoop, "SerialConnection").start();
        log("USB serial adapter open at " + baudRate);
    }

    private void readLoop() {
        // The loop runs while reading stays true and the field still holds this connection, so
        // destroy or a reopen ends it.
        UsbDeviceConnection current = connection;
        byte[] buffer = new byte[Math.max(64, inEndpoint.getMaxPacketSize())];
        StringBuilder pending = new StringBuilder();
        while (reading && current == connection) {
            // A timeout or error returns a negative count, and the for loop is skipped.
            int count = current.bulkTransfer(inEndpoint, buffer, buffer.length, 200);
            for (int i = 0; i < count; i++) {
                // Each byte becomes one char from 0 to 255, so multi-byte text is not decoded as
                // UTF-8.
                char c = (char) (buffer[i] & 0xff);
                // CR and LF end a piece and are dropped, while '#' ends one and is kept. For
                // example, "A1#B2\r\n" gives "A1#" then "B2", and the LF finds nothing pending.
                if (c == '\n' || c == '\r') {
                    emit(pending);
                } else {
                    pending.append(c);
                    if (c == '#') {
                        emit(pending);
                    }
                }
            }
        }
    }

    private void emit(StringBuilder pending) {
        // Whitespace-only pieces are not delivered but are still cleared; onDataReceived runs on
        // the reader thread.
        if (pending.toString().trim().length() > 0) {
            onDataReceived(pending.toString());
        }
        pending.setLength(0);
    }

    private void log(String message) {
        if (logger != null) {
            logger.log("SerialConnection", message);
        }
    }
}
