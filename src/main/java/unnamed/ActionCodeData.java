package unnamed;

/**
 * Bus event for the hardware meter link: action 11 connecting, 12 connected, 13 disconnected or
 * failed; data is the device name.
 */
public class ActionCodeData {
    private final int action;
    private final String data;

    public ActionCodeData(int action, String data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
