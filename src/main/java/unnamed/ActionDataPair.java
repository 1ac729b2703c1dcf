package unnamed;

/**
 * Bus event for a printer reply relayed by the meter: action is the reply code ("|PA", "|WR",
 * ...), data the command it answers ("|RP", "|CK", ...).
 */
public class ActionDataPair {
    private final String action;
    private final String data;

    public ActionDataPair(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
