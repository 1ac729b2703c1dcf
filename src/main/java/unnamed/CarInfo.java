/*
 * Holds one snapshot of a car's hardware report. updateData takes a raw line, skips a fixed
 * prefix, splits the rest on commas and parses the fields in order into date, status, engine flag,
 * position, speeds, money, distance, waiting time and waiting fare. The getters read those fields
 * back, and the setters let callers overwrite money, distance, status, extra and the raw line. The
 * raw line is stored before any parsing, so it is kept even when parsing fails.
 */
package unnamed;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CarInfo implements Serializable {
    protected String _hwData;

    protected Date _datetime;
    protected int _carStatus;
    protected boolean _isEngineOn;
    protected double _longitude;
    protected double _latitude;
    protected int _gpsSpeed;
    protected int _speedometer;
    protected double _money;
    protected double _distance;
    protected double _extra;
    protected int _waitingTime;
    protected double _waitingFare;

    public String get_hwData() {
        return _hwData;
    }

    public void set_hwData(String hwData) {
        this._hwData = hwData;
    }

    public Date getDatetime() {
        return _datetime;
    }

    public int getCarStatus() {
        return _carStatus;
    }

    public boolean isEngineOn() {
        return _isEngineOn;
    }

    public double getLongitude() {
        return _longitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public int getGpsSpeedValue() {
        return _gpsSpeed;
    }

    public int getSpeedometerValue() {
        return _speedometer;
    }

    public double getDistance() {
        return _distance;
    }

    public double getMoney() {
        return _money;
    }

    public int getWaitingTime() {
        return _waitingTime;
    }

    public double getWaitingFare() {
        return _waitingFare;
    }

    public void setMoney(double amount) {
        _money = amount;
    }

    public void setDistance(double distance) {
        _distance = distance;
    }

    public void setCarStatus(int status) {
        _carStatus = status;
    }

    public double getExtra() {
        return _extra;
    }

    public void setExtra(double extra) {
        this._extra = extra;
    }

    /**
     * Named status values; nothing in this class compares _carStatus with them, so the parsed
     * status is stored as received.
     */
    public static final int AVALABLE = 1;
    public static final int STAT_TRIP = 2;
    public static final int IN_TRIP = 3;
    public static final int STOP_TRIP = 4;
    public static final int END_TRIP = 5;

    protected static final String DATA_PREFIX = "$DTXG,1,";

    public boolean updateData(String data) {
        _hwData = data;
        // Only the prefix's length is skipped and its text is not checked. Input that is null or
        // shorter than the prefix throws here, outside the try, instead of returning false.
        data = data.substring(DATA_PREFIX.length());
        String[] tokens = data.split(",");
        StringBuilder builder = new StringBuilder();
        SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            // At least 12 comma-separated fields are required, although only the first 11 are
            // read. With fewer fields nothing except the raw line changes, and the method returns
            // false.
            if (tokens.length > 11) {
                _datetime = dfm.parse(tokens[0]);
                builder.append(tokens[1]).append(',');
                _carStatus = Integer.parseInt(tokens[1]);
                builder.append(tokens[2]).append(',');
                _isEngineOn = tokens[2].equals("1");
                builder.append(tokens[3]).append(',');
                _longitude = Double.parseDouble(tokens[3]);
                builder.append(tokens[4]).append(',');
                _latitude = Double.parseDouble(tokens[4]);
                builder.append(tokens[5]).append(',');
                _gpsSpeed = Integer.parseInt(tokens[5]);
                builder.append(tokens[6]).append(',');
                _speedometer = Integer.parseInt(tokens[6]);
                builder.append(tokens[7]).append(',');
                _money = Double.parseDouble(tokens[7]);
                builder.append(tokens[8]).append(',');
                _distance = checkDistance(Double.parseDouble(tokens[8]));
                builder.append(tokens[9]).append(',');
                _waitingTime = Integer.parseInt(tokens[9]);
                builder.append(tokens[10]).append(',');
                _waitingFare = Double.parseDouble(tokens[10]);
                return true;
            }
        } catch (Exception e) {
            // A parse error part way through leaves the fields already assigned with their new
            // values and the rest with their old ones, and the method then returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs a successful updateData first, because _datetime starts null and is dereferenced here.
     */
    public String toString() {
        return "CarInfo: Amount " + _money + ", Distance " + _distance + ", status " + _carStatus + ", time " + _datetime.toGMTString();
    }

    /**
     * Values under 500 are multiplied by 1000 and all others are kept: 2.5 becomes 2500 and 499
     * becomes 499000, while 500 and 750 stay as they are.
     */
    private double checkDistance(double distance) {
        if (distance < 500) {
            distance *= 1000;
        }
        return distance;
    }

    public String getDataPrefix() {
        return DATA_PREFIX;
    }
}
