/*
 * Parses a list of ride-earning tickets from JSON with Gson; getTicket unwraps the nested response
 * object and returns null when that object is absent.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class TicketListResponse extends BaseResponse {
	private TicketListData response;

	public static TicketListResponse get(Object json) {
		return new Gson().fromJson(json.toString(), TicketListResponse.class);
	}

	public List<RideEarning> getTicket() {
		return response != null ? response.getTicket() : null;
	}

	class TicketListData implements Serializable {
		private List<RideEarning> ticket;

		private TicketListData() {}

		private List<RideEarning> getTicket() {
			return ticket;
		}
	}
}
