/*
 * Parses a currency list from JSON with Gson and looks up one currency's zones by ISO code.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.List;

public class CurrencyList extends BaseResponse {

	private List<CurrencyInfo> currencies;

	public static CurrencyList get(Object json) {
		return new Gson().fromJson(json.toString(), CurrencyList.class);
	}

	public List<CurrencyInfo> getCurrencies() {
		return currencies;
	}

	/**
	 * Returns the zones of the first currency whose ISO code matches, or null if there is no list,
	 * an empty list or no match; currCode must not be null.
	 */
	public List<CurrencyInfo.Zone> getZones(String currCode) {
		if (currencies != null && !currencies.isEmpty())
			for (CurrencyInfo curr : this.currencies)
				if (currCode.equals(curr.getIso()))
					return curr.getZones();
		return null;
	}

}
