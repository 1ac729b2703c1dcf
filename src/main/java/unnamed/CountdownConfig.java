/*
 * Holds a countdown setting of two flags, a text value and a duration, built either by Gson from a
 * JSON string or by the full constructor, and changed through setters.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;

public class CountdownConfig implements Serializable {

    /**
     * Gson matches the JSON key isActive to this field by name, while the accessors are named
     * isActive and setActive.
     */
    private boolean isActive;
    private boolean applyCountDown;
    private String value;
    private long countdownDuration;

    /**
     * Gson returns null, not an instance, when json is null or empty.
     */
    public static CountdownConfig get(String json) {
        return new Gson().fromJson(json, CountdownConfig.class);
    }


    public CountdownConfig(boolean isActive, boolean applyCountDown, String value, long countdownDuration) {
        this.isActive = isActive;
        this.applyCountDown = applyCountDown;
        this.value = value;
        this.countdownDuration = countdownDuration;
    }

    public CountdownConfig() {
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isApplyCountDown() {
        return applyCountDown;
    }

    public void setApplyCountDown(boolean applyCountDown) {
        this.applyCountDown = applyCountDown;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getCountdownDuration() {
        return countdownDuration;
    }

    public void setCountdownDuration(long countdownDuration) {
        this.countdownDuration = countdownDuration;
    }

}
