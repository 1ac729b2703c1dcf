/*
 * Plays a looping alert sound from the app's assets and runs a repeating vibration, each kept in a
 * static field so a later stop call can end it. soundRequest and vibrate each stop any earlier run
 * before starting a new one. Both check the device's audio state first: the sound needs a non-zero
 * music-stream volume, and the vibration needs a ringer mode other than silent. Once started, both
 * continue until stopSound and stopVibrate are called.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

public class AlertSoundVibrator {
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;
    /**
     * Waits 0 ms, vibrates for 500 ms, then pauses for 3000 ms; the repeat index 0 passed to
     * vibrate restarts the pattern from its start until it is cancelled.
     */
    private final static long[] vibratePattern = {0, 500, 3000};

    public static void soundRequest(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            stopSound();
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor;
            try {
                descriptor = context.getAssets().openFd("request.mp3");
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setVolume(1F, 1F);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    public static void stopSound() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public static void vibrate(Context context) {
        try {
            stopVibrate();
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
                    vibrator.vibrate(vibratePattern, 0);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void stopVibrate() {
        if (vibrator != null)
            vibrator.cancel();
    }
}
