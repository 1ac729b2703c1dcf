/*
 * Holds a named shift with one string per weekday and a full flag, filled by Gson when
 * DriverStatus parses its shift key.
 */
package unnamed;

import java.io.Serializable;

public class Shift implements Serializable {
    private String name;
    private boolean full;
    /**
     * The capitalised names stay because Gson matches JSON keys to field names exactly, so the
     * keys must be Mon through Sun.
     */
    private String Mon;
    private String Tue;
    private String Wed;
    private String Thu;
    private String Fri;
    private String Sat;
    private String Sun;
    private String shiftId;

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMon() {
        return Mon;
    }

    public void setMon(String mon) {
        Mon = mon;
    }

    public String getTue() {
        return Tue;
    }

    public void setTue(String tue) {
        Tue = tue;
    }

    public String getWed() {
        return Wed;
    }

    public void setWed(String wed) {
        Wed = wed;
    }

    public String getThu() {
        return Thu;
    }

    public void setThu(String thu) {
        Thu = thu;
    }

    public String getFri() {
        return Fri;
    }

    public void setFri(String fri) {
        Fri = fri;
    }

    public String getSat() {
        return Sat;
    }

    public void setSat(String sat) {
        Sat = sat;
    }

    public String getSun() {
        return Sun;
    }

    public void setSun(String sun) {
        Sun = sun;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    /**
     * Accepts a numeric flag: 0 gives false, and any other value, for example 1 or -1, gives true.
     */
    public void setFull(int full) {
        setFull(full != 0);
    }
}
