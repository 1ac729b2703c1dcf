/*
 * Keeps a meter link alive over the UART connection. Frames wrapped in $ and # update car or ride
 * data and notify the listener, while a background watchdog polls the device every
 * watchdogInterval ms with one of two commands chosen by mode. If no framed data arrives for over
 * 20 seconds, the watchdog tears the connection down and rebuilds it. The receive callback and the
 * watchdog thread share mode and lastDataTime.
 */
package unnamed;

import android.content.Context;

public class MeterConnection extends UartConnection {
	protected RideInfo rideInfo;
	protected CarInfo carInfo;
	protected volatile boolean running = true;
	protected volatile WatchdogThread watchdog;
	/**
	 * The receive callback writes this and the watchdog thread reads it; 1 selects the TXG02# poll
	 * and 0 the TXG01# poll.
	 */
	protected volatile int mode = 0;// 0: Rỗng (Không có khách , là Hàm Gọi <> 4,5), 1:
							// Có khách , là Hàm Gọi == 4,5
	protected long watchdogInterval = 1500;
	protected CarInfoListener listener;

	public MeterConnection(Context context, CarInfoListener _listener) {
		super(context);
		this.listener = _listener;
		init();
	}

	protected void init() {
		carInfo = new CarInfo();
		rideInfo = new RideInfo();
		dataListener = new DataReceiver() {

			@Override
			public void onReceiveData(String data) {
				try {
					data = data.trim();
					if (data.startsWith("$") && data.endsWith("#")) {
						lastDataTime = System.currentTimeMillis();
						// A ride frame is tried first; if its prefix matches but parsing fails,
						// the frame still falls through to the car prefix check below. Valid ride
						// data switches polling back to mode 0.
						if (data.startsWith(rideInfo.getDataPrefix())
								&& rideInfo.updateData(data)) {
							if (listener != null) {
								mode = 0;
								listener.onRideChanged(rideInfo);
							}
						} else if (data.startsWith(carInfo.getDataPrefix())) {
							if (carInfo.updateData(data)) {
								if (listener != null) {
									// Status 4 or 5 fetches the ride instead of reporting the car:
									// requestRideInfo resets rideInfo, and polling switches to the
									// ride command.
									if (carInfo.getCarStatus() == 4
											|| carInfo.getCarStatus() == 5) {// KH
										requestRideInfo();
										mode = 1;
									} else {// Rong
										listener.onCarChanged(carInfo, "txghw_c");
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Runs destroy, start and resume in that order; destroy clears watchdog so start creates a new
	 * one, and the start inside resume finds it set and starts no second one.
	 */
	private void reconnect() {
		try {
			destroyConnection();
			if (logger != null)
				logger.log("Trace", "KC destroyConnection");
			startConnection();
			if (logger != null)
				logger.log("Trace", "KC startConnection");
			resumeConnection();
			if (logger != null)
				logger.log("Trace", "KC resumeConnection");
		} catch (Exception e) {
			if (logger != null)
				logger.log("Trace", "KC Loi : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private volatile long lastDataTime;
	long sinceLastData;

	protected void startWatchdog() {
		if (watchdog == null) {
			// Reset here so a new watchdog does not count the silence from before the restart and
			// reconnect at once.
			lastDataTime = System.currentTimeMillis();
			watchdog = new WatchdogThread();
			watchdog.start();
		}
	}

	@Override
	public void startConnection() {
		if (logger != null)
			logger.log("Trace", "startConnection startUartConnection");
		super.startConnection();
		running = true;
		startWatchdog();
	}

	@Override
	public void resumeConnection() {
		if (logger != null)
			logger.log("Trace", "resumeConnection startUartConnection");
		super.startConnection();
		running = true;
		startWatchdog();
	}

	@Override
	public void destroyConnection() {
		super.destroyConnection();
		running = false;
		// Clearing the reference makes the old watchdog leave its loop at its next check, since it
		// runs only while it is still the current one.
		watchdog = null;
	}

	class WatchdogThread extends Thread {
		@Override
		public void run() {
			while (running && watchdog == this) {

				try {
					Thread.sleep(watchdogInterval);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after sleeping because destroyConnection may have run during the
				// sleep.
				if (!running || watchdog != this)
					break;

				sinceLastData = System.currentTimeMillis() - lastDataTime;

				if (sinceLastData > 20000) { // quá 20s không có dữ liệu: kết nối lại
					listener.onCarChanged(null, "txghw_not_c");
					if (logger != null)
						logger.log("reset", "" + sinceLastData);
					reconnect();

					// This thread ends here; reconnect has already started a replacement watchdog.
					break;
				} else {
					if (mode == 0) {
						// A failed send reports a null car to the listener but does not reconnect;
						// only silence does that.
						if (!sendCommand("TXG01#"))
						{
							listener.onCarChanged(null, "txghw_not_c");
						}
					} else if (mode == 1) {

						if (!sendCommand("TXG02#"))
						{
							listener.onCarChanged(null, "txghw_not_c");
						}
					}
				}

			}
		}
	}

	public void requestRideInfo() {
		// The next ride frame is parsed into a fresh object rather than over the previous ride's
		// fields.
		rideInfo = new RideInfo();
		sendCommand("TXG02#");
	}
}
