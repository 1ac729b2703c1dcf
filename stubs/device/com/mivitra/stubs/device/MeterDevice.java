/*
 * Stand-in for the taxi meter and its receipt printer, a device these machines lack. It answers the app over
 * the Bluetooth serial socket that Robolectric shadows (ShadowBluetoothDevice hands every RFCOMM connect the
 * same ShadowBluetoothSocket until it is reset; the socket's pipes carry the bytes both ways). As a Pulsar
 * meter it speaks lines of text: the printer handshake ("|RP" -> "|PA|RP" or an error code, "|CK" ->
 * "|WR|CK", "|CP<text>", "|CL") and the car and ride frames "$DTXG,1,...#" / "$DTXG,2,...#". As a Galsaren
 * meter it speaks frames (STX cmd size data BCC ETX): each command is acknowledged by echoing its byte, "T"
 * text blocks go to the printer, "j" is answered by a "J" status report. It keeps what its printer printed.
 */
package com.mivitra.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class MeterDevice {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final boolean pulsar;
    public final BluetoothDevice device;
    /** Each receipt the printer printed, as text. */
    public final List<String> printed = new CopyOnWriteArrayList<>();
    /** The commands the app sent, as text (Pulsar lines; Galsaren command bytes as characters). */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final StringBuilder job = new StringBuilder();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private volatile String printerError;
    private volatile boolean on;
    private volatile OutputStream toApp;
    private volatile boolean dropRequested;
    private boolean enabled;
    private int carStatus = 1;
    private double latitude = 40.7580, longitude = -73.9855;

    /** A meter paired with this device's Bluetooth adapter (which is off until the driver turns it on). */
    public MeterDevice(boolean pulsar, String name, String address) {
        this.pulsar = pulsar;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** Switches the meter on: it waits for the app to open its serial link and answers it, link after link. */
    public MeterDevice switchOn() {
        on = true;
        Thread thread = new Thread(this::serve, "meter " + device.getAddress());
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void switchOff() {
        on = false;
        dropLink();
    }

    /** The meter falls silent: its link ends as when it loses power; it answers the next connection again. */
    public void dropLink() {
        dropRequested = true;
    }

    public boolean linked() {
        return toApp != null;
    }

    /** The Pulsar printer's answer to "|RP": null when ready, else its code ("|PP", "|PB", "|PX", "|NB"). */
    public void printerError(String code) {
        printerError = code;
    }

    public void position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The car state the meter reports (1 available, 2 start trip, 3 in trip, 4 stop trip, 5 end trip), with the
     * fare and distance (km) run so far.
     */
    public void carState(int status, double fare, double distanceKm) throws IOException {
        carStatus = status;
        if (!pulsar) {
            // A Galsaren meter state: state, rate, fare in cents (5 digits), extras and tax (4 digits each).
            event('A', status + "1" + String.format(Locale.US, "%05d", Math.round(fare * 100)) + "00000000");
            return;
        }
        send("$DTXG,1," + now() + "," + status + ",1," + longitude + "," + latitude + ",0,0," + fare + ","
                + distanceKm + ",0,0,0#");
    }

    /** The meter's record of the ride just ended: started at the given place, ending here. */
    public void rideEnded(double fromLatitude, double fromLongitude, double fare, double distanceKm) throws IOException {
        send("$DTXG,2,0," + now() + "," + fromLongitude + "," + fromLatitude + "," + now() + "," + longitude + ","
                + latitude + "," + distanceKm + ",0,0," + fare + ",0,0#");
    }

    /** A Galsaren meter event frame: its command byte and ASCII data. */
    public void event(char cmd, String data) throws IOException {
        write(frame((byte) cmd, data.getBytes(StandardCharsets.US_ASCII)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    private void send(String line) throws IOException {
        write((line + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    private synchronized void write(byte[] bytes) throws IOException {
        OutputStream out = toApp;
        if (out == null) {
            throw new IOException("the meter has no link");
        }
        out.write(bytes);
        out.flush();
    }

    private void serve() {
        while (on) {
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                while (on && !socket.isConnected()) {
                    Thread.sleep(20);
                }
                if (!on) {
                    break;
                }
                dropRequested = false;
                toApp = shadowOf(socket).getInputStreamFeeder();
                InputStream fromApp = shadowOf(socket).getOutputStreamSink();
                // The shadow's close does not end its pipes: the app's close is seen by polling the socket.
                while (socket.isConnected() && !dropRequested) {
                    int count = fromApp.available();
                    if (count == 0) {
                        Thread.sleep(20);
                        continue;
                    }
                    byte[] bytes = new byte[count];
                    int read = fromApp.read(bytes);
                    for (int i = 0; i < read; i++) {
                        receive(bytes[i]);
                    }
                }
                OutputStream out = toApp;
                toApp = null;
                out.close();
                // The next connect gets a fresh socket.
                ShadowBluetoothDevice.reset();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                toApp = null;
                ShadowBluetoothDevice.reset();
            }
        }
    }

    private void receive(byte b) throws IOException {
        frame.write(b);
        if (pulsar) {
            if (b == '\n') {
                String line = new String(frame.toByteArray(), StandardCharsets.US_ASCII).trim();
                frame.reset();
                received.add(line);
                answerPulsar(line);
            }
            return;
        }
        byte[] bytes = frame.toByteArray();
        if (bytes[0] != 2) {
            frame.reset();
        } else if (bytes.length >= 5 && bytes.length == 5 + (bytes[2] & 0xFF)) {
            frame.reset();
            int bcc = 0;
            for (int i = 0; i < bytes.length - 2; i++) {
                bcc ^= bytes[i];
            }
            if ((byte) bcc == bytes[bytes.length - 2] && bytes[bytes.length - 1] == 3) {
                answerGalsaren(bytes[1], new String(bytes, 3, bytes.length - 5, StandardCharsets.US_ASCII));
            }
        }
    }

    private void answerPulsar(String line) throws IOException {
        if (line.equals("|RP")) {
            send(printerError != null ? printerError + line : "|PA" + line);
        } else if (line.equals("|CK")) {
            job.setLength(0);
            send("|WR" + line);
        } else if (line.startsWith("|CP")) {
            job.append(line.substring(3));
        } else if (line.equals("|CL")) {
            printed.add(job.toString());
            job.setLength(0);
        }
    }

    private void answerGalsaren(byte cmd, String data) throws IOException {
        received.add(String.valueOf((char) cmd));
        if (cmd == 0x5A) {
            // The app's answer to an event.
            return;
        }
        switch (cmd) {
            case 'E':
                enabled = true;
                break;
            case 'D':
                enabled = false;
                break;
            case 'P':
                printed.add("");
                break;
            case 'T':
                // A text block: "2" and up to a whole number of printer lines.
                print(data.substring(1));
                break;
            case 'L':
                print(data);
                break;
            default:
                break;
        }
        write(frame(cmd, new byte[0]));
        if (cmd == 'j') {
            event('J', (enabled ? "1" : "0") + "0" + carStatus);
        }
    }

    /** A Galsaren printer prints each block as it comes, on the receipt its print command began. */
    private void print(String text) {
        if (printed.isEmpty()) {
            printed.add("");
        }
        printed.set(printed.size() - 1, printed.get(printed.size() - 1) + text);
    }

    public String lastPrint() {
        return printed.isEmpty() ? "" : printed.get(printed.size() - 1);
    }

    private static byte[] frame(byte cmd, byte[] data) {
        byte[] out = new byte[data.length + 5];
        out[0] = 2;
        out[1] = cmd;
        out[2] = (byte) data.length;
        System.arraycopy(data, 0, out, 3, data.length);
        int bcc = 0;
        for (int i = 0; i < data.length + 3; i++) {
            bcc ^= out[i];
        }
        out[data.length + 3] = (byte) bcc;
        out[data.length + 4] = 3;
        return out;
    }
}
