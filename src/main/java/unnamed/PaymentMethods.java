/*
 * Parses the payment-methods reply from JSON with Gson, exposing saved cards, clearance houses,
 * Stripe keys, the zone id and the cross-zone flag; getPayment picks the credit clearance house
 * from the list.
 */
package unnamed;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.List;

public class PaymentMethods extends BaseResponse {

	private List<PaymentCard> data;
	private List<PaymentMethodConfig> paymentClearanceHouses;
	private PaymentConfig.StripeKeys stripe;
	private boolean isCrossZone;
	private String zoneId;

	public static PaymentMethods get(Object json) {
		return new Gson().fromJson(json.toString(), PaymentMethods.class);
	}

	public List<PaymentCard> getCards() {
		return data;
	}

	public List<PaymentMethodConfig> getPaymentClearanceHouses() {
		return paymentClearanceHouses;
	}

	// first active clearance house of type "credit", or null
	public PaymentMethodConfig getPayment() {
		// Null entries and inactive or non-credit houses are skipped; a null list yields null
		// before filtering.
		if (paymentClearanceHouses == null) return null;
		// Collections2.filter returns a lazy view, so the predicate runs only when isEmpty and the
		// iterator walk the list, and the first match in list order is returned.
		Collection<PaymentMethodConfig> coll = Collections2.filter(paymentClearanceHouses, paymentMethod -> paymentMethod != null && paymentMethod.isActive() && "credit".equals(paymentMethod.getType()));
		if (coll != null && !coll.isEmpty()) return coll.iterator().next();
		return null;
	}

	public boolean isCrossZone() {
		return isCrossZone;
	}

	public PaymentConfig.StripeKeys getStripe() {
		return stripe;
	}

	public String getZoneId() {
		return zoneId;
	}
}
