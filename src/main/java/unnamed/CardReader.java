package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.mivitra.yepdrive.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Magnetic stripe reader plugged into the headset jack. The reader is taken as connected while a
 * headset with a microphone is plugged in and the microphone can be opened. beginSwipe records
 * from it until a swipe's signal comes and goes, decodes the F2F (two-frequency) signal of the
 * stripe into a track, and reports it as TrackCardData. The recording settings come from the
 * SwipeConfig stored for the phone model, or its defaults. Every callback runs on the UI thread;
 * the activity must hold RECORD_AUDIO before onCreate.
 */
public class CardReader {

    public enum ReaderStatus {
        CONNECTING, CONNECTED, DISCONNECTED, PREPARE_FOR_SWIPE, PROCESSING, CANCELLED, DOWNLOAD,
        DONE_DOWNLOAD
    }

    public interface Callbacks {
        void onStatusChange(ReaderStatus status);

        void onDownloading(int percentage);

        void onTimeOut(String message);

        void onCardData(CardData cardData);
    }

    /**
     * A swipe must start within this time after beginSwipe.
     */
    private static final long SWIPE_TIMEOUT_MS = 30000;

    private final Activity activity;
    private Callbacks callbacks;
    private SwipeConfig config;
    private boolean connected;
    private boolean receiverRegistered;
    private volatile boolean swiping;
    private Thread swipeThread;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHeadsetChanged(intent);
        }
    };

    private CardReader(Activity activity) {
        this.activity = activity;
    }

    public static CardReader with(Activity activity) {
        return new CardReader(activity);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Loads the settings of this phone model and starts watching the headset jack; the plug state
     * broadcast is sticky, so a reader already plugged in is reported right away.
     */
    public void onCreate() {
        config = LocalDataStore.getInstance(activity).geConfigParameters(Build.MODEL);
        if (config == null) {
            config = new SwipeConfig();
        }
        activity.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        receiverRegistered = true;
    }

    /**
     * Reports the reader again when the screen comes back, so a swipe can be started anew.
     */
    public void onResume() {
        if (connected && !swiping) {
            notifyStatus(ReaderStatus.CONNECTED);
        }
    }

    /**
     * The microphone is released while the screen is not in front.
     */
    public void onPause() {
        swiping = false;
    }

    public void onDestroy() {
        swiping = false;
        if (receiverRegistered) {
            activity.unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }

    private void onHeadsetChanged(Intent intent) {
        boolean plugged = intent.getIntExtra("state", 0) == 1
                && (intent.getIntExtra("microphone", 0) == 1 || config.headsetForcePlug == 1);
        if (plugged && !connected) {
            notifyStatus(ReaderStatus.CONNECTING);
            AudioRecord recorder = createRecorder();
            if (recorder != null) {
                recorder.release();
                connected = true;
                notifyStatus(ReaderStatus.CONNECTED);
            } else {
                notifyStatus(ReaderStatus.DISCONNECTED);
            }
        } else if (!plugged && connected) {
            connected = false;
            swiping = false;
            notifyStatus(ReaderStatus.DISCONNECTED);
        }
    }

    /**
     * Starts recording for a swipe. A failed read reports CANCELLED and waits for the next swipe;
     * no swipe within the timeout ends the recording with onTimeOut.
     */
    public void beginSwipe() {
        if (!connected || swiping) {
            return;
        }
        // A recording stopped by onPause may still be releasing the microphone.
        if (swipeThread != null) {
            try {
                swipeThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        swiping = true;
        swipeThread = new Thread(this::recordSwipes, "CardReader");
        swipeThread.start();
    }

    private void recordSwipes() {
        AudioRecord recorder = createRecorder();
        if (recorder == null) {
            swiping = false;
            notifyStatus(ReaderStatus.DISCONNECTED);
            return;
        }
        int sampleRate = recorder.getSampleRate();
        short[] buffer = new short[Math.max(config.readBufferSize, sampleRate / 10)];
        // A swipe ends after 200 ms below the low threshold; a longer signal than 3 s is cut.
        int silenceLimit = sampleRate / 5;
        int maxSwipe = sampleRate * 3;
        boolean invert = config.waveDirection == 1;
        long deadline = System.currentTimeMillis() + SWIPE_TIMEOUT_MS;

        recorder.startRecording();
        notifyStatus(ReaderStatus.PREPARE_FOR_SWIPE);
        short[] swipe = new short[maxSwipe];
        int swipeLength = 0;
        int silent = 0;
        boolean inSwipe = false;
        try {
            while (swiping) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    swiping = false;
                    notifyStatus(ReaderStatus.DISCONNECTED);
                    break;
                }
                for (int i = 0; i < read; i++) {
                    short sample = invert ? (short) -buffer[i] : buffer[i];
                    int level = Math.abs(sample);
                    if (!inSwipe) {
                        if (level < config.highThreshold) {
                            continue;
                        }
                        inSwipe = true;
                        swipeLength = 0;
                        silent = 0;
                        notifyStatus(ReaderStatus.PROCESSING);
                    }
                    swipe[swipeLength++] = sample;
                    silent = level < config.lowThreshold ? silent + 1 : 0;
                    if (silent > silenceLimit || swipeLength == maxSwipe) {
                        inSwipe = false;
                        String track = decode(swipe, swipeLength, config.lowThreshold);
                        if (track != null) {
                            swiping = false;
                            TrackCardData data = new TrackCardData(track);
                            activity.runOnUiThread(() -> {
                                if (callbacks != null) {
                                    callbacks.onCardData(data);
                                }
                            });
                            break;
                        }
                        notifyStatus(ReaderStatus.CANCELLED);
                        notifyStatus(ReaderStatus.PREPARE_FOR_SWIPE);
                        deadline = System.currentTimeMillis() + SWIPE_TIMEOUT_MS;
                    }
                }
                if (swiping && !inSwipe && System.currentTimeMillis() > deadline) {
                    swiping = false;
                    String message = activity.getString(R.string.swipe_card_failed);
                    activity.runOnUiThread(() -> {
                        if (callbacks != null) {
                            callbacks.onTimeOut(message);
                        }
                    });
                }
            }
        } finally {
            recorder.stop();
            recorder.release();
        }
    }

    private AudioRecord createRecorder() {
        int sampleRate = config.inputFrequency > 0 ? config.inputFrequency : 44100;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            return null;
        }
        int source = config.useVoiceRecognition == 1
                ? MediaRecorder.AudioSource.VOICE_RECOGNITION : MediaRecorder.AudioSource.MIC;
        try {
            AudioRecord recorder = new AudioRecord(source, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, config.recordBufferSize));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder.release();
                return null;
            }
            return recorder;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void notifyStatus(ReaderStatus status) {
        activity.runOnUiThread(() -> {
            if (callbacks != null) {
                callbacks.onStatusChange(status);
            }
        });
    }

    /**
     * Decodes one swipe. Each flux transition of the stripe shows as a peak, of alternating sign;
     * a 0 bit is one cell between two peaks, a 1 bit has one more peak in the middle of its cell.
     * The cell length is learnt from the leading zeros and follows the swipe speed. The bits are
     * tried as track 2 and then track 1, in both directions, since a card can be swiped either
     * way. Returns the track with its sentinels, or null when no track reads with good parity and
     * LRC.
     */
    static String decode(short[] samples, int length, int lowThreshold) {
        List<Integer> peaks = new ArrayList<>();
        int sign = 0;
        int bestPos = -1;
        int bestLevel = 0;
        for (int i = 0; i < length; i++) {
            int level = Math.abs(samples[i]);
            if (level < lowThreshold) {
                continue;
            }
            int s = samples[i] > 0 ? 1 : -1;
            if (s != sign) {
                if (bestPos >= 0) {
                    peaks.add(bestPos);
                }
                sign = s;
                bestPos = i;
                bestLevel = level;
            } else if (level > bestLevel) {
                bestPos = i;
                bestLevel = level;
            }
        }
        if (bestPos >= 0) {
            peaks.add(bestPos);
        }
        // Two peaks are dropped at the start, where the head meets the card edge, and the next
        // four (leading zeros) give the first cell length.
        if (peaks.size() < 16) {
            return null;
        }
        double cell = 0;
        for (int k = 2; k < 6; k++) {
            cell += peaks.get(k + 1) - peaks.get(k);
        }
        cell /= 4;

        List<Integer> bits = new ArrayList<>();
        int k = 2;
        while (k < peaks.size() - 1) {
            int interval = peaks.get(k + 1) - peaks.get(k);
            if (interval < cell * 0.75) {
                if (k + 2 < peaks.size() && peaks.get(k + 2) - peaks.get(k + 1) < cell * 0.75) {
                    bits.add(1);
                    cell = (cell + peaks.get(k + 2) - peaks.get(k)) / 2;
                    k += 2;
                } else {
                    k++;
                }
            } else {
                bits.add(0);
                cell = (cell + interval) / 2;
                k++;
            }
        }

        List<Integer> reversed = new ArrayList<>(bits);
        Collections.reverse(reversed);
        for (List<Integer> stream : Arrays.asList(bits, reversed)) {
            String track = readTrack(stream, 5, 11, 15, '0');
            if (track == null) {
                track = readTrack(stream, 7, 5, 31, ' ');
            }
            if (track != null) {
                return track;
            }
        }
        return null;
    }

    /**
     * Reads characters of the given width (data bits least significant first, then an odd
     * parity bit) from the start sentinel to the end sentinel, and checks the LRC character that
     * follows.
     */
    private static String readTrack(List<Integer> bits, int width, int startSentinel, int endSentinel, char base) {
        for (int start = 0; start + width <= bits.size(); start++) {
            if (charAt(bits, start, width) != startSentinel) {
                continue;
            }
            StringBuilder track = new StringBuilder();
            int lrc = 0;
            int pos = start;
            while (pos + width <= bits.size()) {
                int value = charAt(bits, pos, width);
                if (value < 0) {
                    break;
                }
                track.append((char) (base + value));
                lrc ^= value;
                pos += width;
                if (value == endSentinel) {
                    if (pos + width <= bits.size() && charAt(bits, pos, width) == lrc) {
                        return track.toString();
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * The data value of the character at pos, or -1 when its parity is wrong.
     */
    private static int charAt(List<Integer> bits, int pos, int width) {
        int value = 0;
        int ones = 0;
        for (int i = 0; i < width; i++) {
            int bit = bits.get(pos + i);
            ones += bit;
            if (i < width - 1) {
                value |= bit << i;
            }
        }
        return ones % 2 == 1 ? value : -1;
    }
}
