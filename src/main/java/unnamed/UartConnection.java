/*
 * Maps start, resume and destroy calls onto the serial base and hands each received string to
 * dataListener, which subclasses set.
 */
package unnamed;

import android.content.Context;

public class UartConnection extends SerialConnection {
	protected DataReceiver dataListener = null;

	public UartConnection(Context ctx) {
		super(115200, (byte) 1, (byte) 8, (byte) 0,
				(byte) 0, 0, ctx, null);
	}

	public void startConnection() {
		startUartConnection();
	}

	public void resumeConnection() {
		resumeUartConnection();
	}

	public void destroyConnection() {
		destroyUartConnection();
	}

	@Override
	protected void onDataReceived(String data) {
		// Data received before a listener is set is dropped.
		if (dataListener != null)
			dataListener.onReceiveData(data);
	}
}
