/*
 * Holds one ride's record parsed from a comma-separated meter frame: start and end time and
 * coordinates, distance, waiting time and fare, and total amount. updateData fills the fields in
 * place from a frame that begins with the ride prefix, and the getters read them afterwards.
 * isFinish and getId depend on the times it parsed.
 */
package unnamed;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RideInfo implements Serializable {
	protected static final String DATA_PREFIX = "$DTXG,2,";
	protected double _distance;
	protected double _amount;

	protected Date _startTime;
	protected double _startLongitude;
	protected double _startLatitude;
	protected Date _endTime;
	protected double _endLongitude;
	protected double _endLatitude;
	protected int _waitingTime;
	protected double _waitingFare;

	public String get_hwData() {
		return _hwData;
	}

	public void set_hwData(String _hwData) {
		this._hwData = _hwData;
	}

	/**
	 * Raw frame last passed to updateData, stored even when parsing then fails.
	 */
	protected String _hwData;

	public Date getStartTime() {
		return _startTime;
	}

	public double getStartLongitude() {
		return _startLongitude;
	}

	public double getStartLatitude() {
		return _startLatitude;
	}

	public Date getEndTime() {
		return _endTime;
	}

	public double getEndLongitude() {
		return _endLongitude;
	}

	public double getEndLatitude() {
		return _endLatitude;
	}

	public double getDistance() {
		return _distance;
	}

	public int getWaitingTime() {
		return _waitingTime;
	}

	public double getWaitingFare() {
		return _waitingFare;
	}

	public double getAmount() {
		return _amount;
	}

	public boolean isFinish() {
		// The end time stays null when the frame carries the 2000/00/00 00:00:00 placeholder, so a
		// ride in progress reports false.
		return _endTime != null;
	}

	public long getId() {
		// Needs a start time from a successful updateData; on a fresh instance _startTime is null
		// and this throws NullPointerException.
		return _startTime.getTime();
	}

	public RideInfo() {
	}

	public RideInfo(double distance, double amount, double endLongitude,
			double endLatitude) {
		_distance = distance;
		_amount = amount;
		_endLatitude = endLatitude;
		_endLongitude = endLongitude;
	}

	public boolean updateData(String data) {
		_hwData = data;
		// The caller must already have checked that data starts with DATA_PREFIX, because only its
		// length is cut off here.
		data = data.substring(DATA_PREFIX.length());
		String[] arr = data.split(",");

		StringBuilder sb = new StringBuilder();
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try {
			// The frame must split into more than 12 fields after the prefix; field 0 is skipped
			// and fields 1 to 10 are read. A parse error returns false, but fields assigned before
			// it keep their new values.
			if (arr.length > 12) {
				sb.append(arr[1]).append(',');
				_startTime = format1.parse(arr[1]);
				sb.append(arr[2]).append(',');
				_startLongitude = Double.parseDouble(arr[2]);
				sb.append(arr[3]).append(',');
				_startLatitude = Double.parseDouble(arr[3]);
				sb.append(arr[4]).append(',');
				if (!"2000/00/00 00:00:00".equals(arr[4]))
					_endTime = format1.parse(arr[4]);
				else
					_endTime = null;
				sb.append(arr[5]).append(',');
				_endLongitude = Double.parseDouble(arr[5]);
				sb.append(arr[6]).append(',');
				_endLatitude = Double.parseDouble(arr[6]);
				sb.append(arr[7]).append(',');
				_distance = checkDistance(Double.parseDouble(arr[7]));
				sb.append(arr[8]).append(',');
				_waitingTime = Integer.parseInt(arr[8]);
				sb.append(arr[9]).append(',');
				_waitingFare = Double.parseDouble(arr[9]);
				sb.append(arr[10]);
				_amount = Double.parseDouble(arr[10]);
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public String toString() {
		return "RideInfo:* Amount " + _amount + ", Distance " + _distance;
	}

	private double checkDistance(double _distance2) {
		// Values below 500 are multiplied by 1000: 12.5 becomes 12500, while 750 stays 750.
		if (_distance2 < 500)
			return _distance2 * 1000;
		return _distance2;
	}

	public String getDataPrefix() {
		return DATA_PREFIX;
	}
}
