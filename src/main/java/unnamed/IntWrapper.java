package unnamed;

/**
 * Bus event carrying one int (the string resource of the mobile network status).
 */
public class IntWrapper {
    private final int value;

    public IntWrapper(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
