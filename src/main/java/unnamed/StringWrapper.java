package unnamed;

/**
 * Bus event carrying one String (the body of an incoming SMS).
 */
public class StringWrapper {
    private final String value;

    public StringWrapper(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
