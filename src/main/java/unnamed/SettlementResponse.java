/*
 * Parses a settlement reply from JSON with Gson; the settlement list and the dispatch total sit in
 * a nested response object that the getters unwrap.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SettlementResponse extends BaseResponse {
	private SettlementData response;

	public static SettlementResponse get(Object json) {
		return new Gson().fromJson(json.toString(), SettlementResponse.class);
	}

	/**
	 * Both getters return null when the reply had no response object.
	 */
	public DispatchSummary getTotal() {
		return response != null ? response.getTotal() : null;
	}

	public List<Settlement> getSettlement() {
		return response != null ? response.getSettlement() : null;
	}

	class SettlementData implements Serializable {
		private List<Settlement> settlement;
		private DispatchSummary total;

		private SettlementData() {}

		private List<Settlement> getSettlement() {
			return settlement;
		}

		public DispatchSummary getTotal() {
			return total;
		}
	}
}
