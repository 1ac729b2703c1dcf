/*
 * Parses two trip feature flags from JSON with Gson; both read false when the reply omits them.
 */
package unnamed;

import com.google.gson.Gson;

public class TripFlags extends BaseResponse {
	private boolean editDestination;
	private boolean pobTimer;

	public static TripFlags get(Object json) {
		return new Gson().fromJson(json.toString(), TripFlags.class);
	}

	public boolean isEditDestination() {
		return editDestination;
	}

	public boolean isPobTimer() {
		return pobTimer;
	}
}
