package unnamed;

/**
 * Receives raw hardware data strings.
 */
public interface DataReceiver {

    /**
     * Called when new data is received.
     */
    void onReceiveData(String hwData);
}
