/*
 * Links the app to a meter over Bluetooth streams. run() reads one byte at a time into a buffer,
 * and parseIncoming() turns the bytes into frames of STX 0x02, command, size, data, BCC and ETX
 * 0x03, where BCC is the XOR of all bytes before it. A valid acknowledgement wakes threads waiting
 * on ackLock and sends staged print text. Any other valid frame is answered with a 0x5a command
 * and handed to BtEventHandler. Frames queued by write() are sent by a worker thread that run()
 * starts.
 */
package ca.galsaren.meter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ca.galsaren.meter.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class BtStreamManager implements Runnable {


    private final static String logTag;
    /**
     * The parser state is static, so every instance shares it, and each constructor call resets
     * it.
     */
    private static byte currentCmd;
    private static byte dataSize;
    private static ReceiveState state;
    private static byte receivedBcc;
    private static int bccAccumulator;
    /**
     * This is how many buffered bytes run() waits for before parsing. The value 5 is the smallest
     * frame: STX, command, size, BCC and ETX.
     */
    private static int expectedLength;
    protected final String ackLock = "ACK_LOCK";
    protected final String rptLock = "RPT_LOCK";
    protected LinkedList<Byte> dataBytes = null;
    protected LinkedList<Byte> incomingBytes = null;
    protected LinkedBlockingQueue<byte[]> outgoingQueue = null;
    protected ExecutorService executor;
    protected volatile boolean running;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * The weak reference lets the context be collected. Once it is gone, events and broadcasts are
     * dropped.
     */
    private WeakReference<Context> contextRef;

    public BtStreamManager(Context con, InputStream inStr, OutputStream outStr) {
        this.inputStream = inStr;
        this.outputStream = outStr;
        this.dataBytes = new LinkedList<Byte>();
        this.incomingBytes = new LinkedList<Byte>();
        this.contextRef = new WeakReference<Context>(con);
        this.outgoingQueue = new LinkedBlockingQueue<byte[]>();
        this.executor = Executors.newSingleThreadExecutor();
        state = ReceiveState.GOT_STX;
        expectedLength = 5;
    }

    static {
        logTag = "BtStreamManager";
        expectedLength = 5;
        state = ReceiveState.GOT_STX;
    }

    /**
     * Write bytes to the bluetooth stream.
     *
     * @param data
     * @throws IOException
     */
    public synchronized void doWrite(byte[] data) throws IOException {
        outputStream.write(data);
        outputStream.flush();
    }

    private void parseIncoming() throws IOException {
        while (!incomingBytes.isEmpty()) {
            byte nextByte = this.incomingBytes.pollFirst();
            switch (state) {
                case GOT_STX:
                    // Any byte other than STX is discarded here, so the parser resynchronises on
                    // the next 0x02.
                    if (nextByte == 0x2) {
                        state = ReceiveState.GOT_CMD;
                    }
                    break;
                case GOT_CMD:
                    currentCmd = nextByte;
                    state = ReceiveState.GOT_SIZE;
                    break;
                case GOT_SIZE:
                    dataSize = nextByte;
                    // Bytes are sign-extended to int, but only the low 8 bits are compared at ETX.
                    // For command 0x41 with size 0, the accumulator is 0x41^0x02^0x00 = 0x43.
                    bccAccumulator = currentCmd ^ 0x2 ^ dataSize;

                    if (dataSize == 0) {
                        state = ReceiveState.GOT_BCC;
                    } else {
                        // Returns without consuming more, so parsing resumes only after the data,
                        // BCC and ETX (size + 2 bytes) are buffered. The size byte is read as
                        // unsigned.
                        expectedLength = 2 + (dataSize & 0xFF);
                        state = ReceiveState.GOT_DATA;
                        dataBytes.clear();
                        return;
                    }
                    break;
                case GOT_DATA:
                    bccAccumulator = bccAccumulator ^ nextByte;
                    dataBytes.add(nextByte);
                    // The size byte is compared as unsigned, so sizes up to 255 are reached.
                    if (dataBytes.size() == (dataSize & 0xFF)) {
                        state = ReceiveState.GOT_BCC;
                    }
                    break;
                case GOT_BCC:
                    receivedBcc = nextByte;
                    state = ReceiveState.GOT_ETX;
                    break;
                case GOT_ETX:
                    // A frame with a bad BCC or a missing ETX is dropped without any reply, and
                    // the parser still resets below.
                    if ((receivedBcc == (byte) bccAccumulator) && (nextByte == 0x3)) {
                        byte[] data = null;
                        if (dataSize != 0) {
                            data = Utils.convertToByteArray(dataBytes);
                        }
                        // Data is null when the size byte is 0. That null reaches both the filter
                        // and the DATA extra.
                        if (currentCmd == 0x70 || CommandFilter.isAcknowledgement(currentCmd, data)) {
                            synchronized (this.ackLock) {
                                this.ackLock.notifyAll();
                            }
                            // Text staged by a print command goes once the meter acknowledges.
                            sendPendingEvent();
                        } else {
                            // This reply is written directly on the reader thread and is not
                            // queued, so it can go ahead of queued frames.
                            sendAbortCommand();

                            Context context = contextRef.get();
                            if (context != null) {
                                Intent meterEventIntent = new Intent(context, BtEventHandler.class);
                                meterEventIntent.putExtra("CMD", currentCmd);
                                meterEventIntent.putExtra("DATA", data);
                                context.startService(meterEventIntent);
                            }
                        }
                    }
                    state = ReceiveState.GOT_STX;
                    expectedLength = 5;
                    break;
            }
        }
    }

    @Override
    public void run() {
        Log.i(logTag, "Start run");
        // A one-byte buffer means each read returns at most one byte, and parsing is checked after
        // every byte.
        byte[] buf = new byte[1];

        running = true;
        // running must be true before the worker starts. Otherwise the worker's loop condition
        // fails at once while the queue is empty.
        this.startSending();
        while (this.running) {

            try {
                int bytesRead = this.inputStream.read(buf);
                if (bytesRead == -1) {
                    // End of stream.
                    throw new IOException();
                }
                incomingBytes.add(buf[0]);

                // Parsing waits until a whole minimum frame, or a pending payload plus BCC and
                // ETX, is buffered. For a size of 3, that means 5 bytes.
                if (incomingBytes.size() >= expectedLength) {
                    this.parseIncoming();
                }

            } catch (java.io.IOException e) {
                Log.e(logTag, "disconnected", e);
                // shutdownNow interrupts the worker blocked in take(), which makes it return.
                this.executor.shutdownNow();
                broadcastIntent(new Intent("galsaren.disconnected"));
                running = false;
                // wake up threads waiting for an acknowledgement.
                synchronized (this.ackLock) {
                    this.ackLock.notifyAll();
                }
            }
        }
    }

    protected void sendAbortCommand() throws IOException {
        byte[] emptyCmd = new byte[0];
        // The frame has no data, so it is 5 bytes long, with BCC 0x02^0x5a^0x00 = 0x58.
        byte[] cmd = Utils.buildCommand((byte) 0x5a, emptyCmd);
        doWrite(cmd);
    }

    protected boolean broadcastIntent(Intent intent) {
        Context context = contextRef.get();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        // The result is false whether or not the broadcast was sent.
        return false;
    }

    final void sendPendingEvent() {

        // printChunkSize selects the mode. 0 means nothing is staged, 100 means split into chunks,
        // and 69 means truncate to one line.
        if (BtEventHandler.printChunkSize == 0) {
            return;
        }
        byte[] packet;

        // print text event types handled here.
        switch (BtEventHandler.printChunkSize) {
            case 100:
                // This is the largest multiple of the column count that fits in 254 characters.
                // For 32 columns it is (254/32)*32 = 224. Empty text gives zero chunks, so nothing
                // is queued.
                int lineSize = (254 / BtEventHandler.printerColumns) * BtEventHandler.printerColumns;
                String[] lines = Utils.SplitIntoChunks(BtEventHandler.printText, lineSize);

                for (int ix = 0; ix < lines.length; ix++) {
                    packet = MeterCommands.buildChunkCommand(lines[ix]);
                    this.write(packet);
                }
                break;

            case 69://handling fit to line
                String line = BtEventHandler.printText;
                // Text longer than one printer line is cut to printerColumns characters, and only
                // that part is sent.
                if (line.length() > BtEventHandler.printerColumns) {
                    line = line.substring(0, BtEventHandler.printerColumns);
                }

                packet = MeterCommands.buildLineCommand(line);
                this.write(packet);
                break;
        }
        // The staged text is cleared for every mode, including values the switch does not handle,
        // so it is sent at most once.
        BtEventHandler.printChunkSize = 0;
        BtEventHandler.printText = "";
    }

    /**
     * Sends write events from a queue in a separate thread.
     */
    public void startSending() {
        // Any earlier worker is stopped first, so only one thread drains the queue.
        this.executor.shutdownNow();
        this.executor = Executors.newSingleThreadExecutor();
        BtStreamManager self = this;
        this.executor.execute(new Runnable() {
            private LinkedBlockingQueue<byte[]> queue = self.outgoingQueue;

            @Override
            public void run() {
                // The worker keeps running while there are queued frames or the link is up. take()
                // blocks when the queue is empty.
                while (!this.queue.isEmpty() || self.running) {
                    try {
                        byte[] entry = queue.take();
                        // Frames taken after running becomes false are discarded and not written.
                        if (self.running) {
                            self.doWrite(entry);
                        }
                    } catch (IOException e) {
                        // A failed write is logged, and the worker moves on to the next frame.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        Log.w("ASYNC_WRITE", "Interrupted " + e.getMessage());
                        return;
                    }
                }
            }

        });
    }

    /**
     * Write a message to the bluetooth stream.
     *
     * @param data
     */
    public void write(byte[] data) {
        this.outgoingQueue.add(data);
    }

    enum ReceiveState {
        GOT_STX(1),
        GOT_CMD(2),
        GOT_SIZE(3),
        GOT_DATA(4),
        /**
         * GOT_DATA and GOT_BCC share code 4, so getCode() cannot tell these two states apart.
         */
        GOT_BCC(4),
        GOT_ETX(5);
        private int code;

        ReceiveState(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }
}
