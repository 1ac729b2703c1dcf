package unnamed;

/**
 * Audio settings of the headset-jack card reader for one phone model, one row of the SwipeConfig
 * table (keyed by the model column). The fields are the table's columns; SwipeConfigDao reads and
 * writes them and CardReader records with them.
 */
public class SwipeConfig {
    int directionOutputWave;
    /**
     * Recording sample rate, in Hz.
     */
    int inputFrequency = 44100;
    int outputFrequency;
    /**
     * Size in bytes of the recorder's buffer; 0 takes the platform minimum.
     */
    int recordBufferSize;
    int readBufferSize;
    /**
     * 1 when the phone inverts the signal.
     */
    int waveDirection;
    /**
     * Sample level that starts a swipe.
     */
    int highThreshold = 2000;
    /**
     * Smallest level counted as a flux transition inside a swipe.
     */
    int lowThreshold = 800;
    int min;
    int max;
    int baudRate;
    int preambleFactor;
    int setDefault;
    int shuttleChannel;
    /**
     * 1 when the phone does not report a microphone on its headset jack, so that any plugged
     * headset is taken as the reader.
     */
    int headsetForcePlug;
    /**
     * 1 to record from the voice-recognition source, which skips the phone's audio processing.
     */
    int useVoiceRecognition;
    int volumeLevelAdjust;
    String strModel;
}
