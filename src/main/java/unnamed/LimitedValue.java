/*
 * Pairs an int value with a flag; AppConfig reads one of these as arrive.
 */
package unnamed;

import java.io.Serializable;

public class LimitedValue implements Serializable {
    private int value;
    private boolean isLimited;

    public LimitedValue(int value, boolean isLimited) {
        this.value = value;
        this.isLimited = isLimited;
    }

    /**
     * Left empty for Gson and for callers that set fields later; value starts at 0 and isLimited
     * at false.
     */
    public LimitedValue() {

    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isLimited() {
        return isLimited;
    }

    public void setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
    }
}
