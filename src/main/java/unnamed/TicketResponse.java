/*
 * Parses a referral ticket reply from JSON with Gson, holding the booking referral list and a
 * booking summary total inside a nested response object.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class TicketResponse extends BaseResponse {
	private TicketResponseData response;

	public static TicketResponse get(Object json) {
		return new Gson().fromJson(json.toString(), TicketResponse.class);
	}

	/**
	 * Both getters return null when the reply had no response object, so callers must check.
	 */
	public List<BookingReferral> getTicket() {
		return response != null ? response.getTicket() : null;
	}

	public BookingSummary getTotal() {
		return response != null ? response.getTotal() : null;
	}

	class TicketResponseData implements Serializable {
		private List<BookingReferral> ticket;
		private BookingSummary total;

		private TicketResponseData() {}

		private List<BookingReferral> getTicket() {
			return ticket;
		}

		public BookingSummary getTotal() {
			return total;
		}
	}
}
