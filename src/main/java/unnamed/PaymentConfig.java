/*
 * Parses payment settings from JSON with Gson: Stripe public keys, a gateway config and a zone id,
 * with setters to fill them by hand.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;

public class PaymentConfig extends BaseResponse {

	private StripeKeys stripe;
	private PaymentMethodConfig gateway;
	private String zoneId;

	public static PaymentConfig get(Object json) {
		return new Gson().fromJson(json.toString(), PaymentConfig.class);
	}

	public String getZoneId() {
		return zoneId;
	}

	/**
	 * Needs stripe set, from JSON or setStripe, or it throws; live true gives publicKeyQUp and
	 * false gives publicKey.
	 */
	public String getKey(boolean live) {
		return stripe.getKey(live);
	}

	public PaymentMethodConfig getGateway() {
		return gateway;
	}

	public void setGateway(PaymentMethodConfig gateway) {
		this.gateway = gateway;
	}

	public void setStripe(StripeKeys stripe) {
		this.stripe = stripe;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public class StripeKeys implements Serializable {

		private String publicKey;
		private String publicKeyQUp;

		StripeKeys() {}

		private String getKey(boolean live) {
			return live ? publicKeyQUp : publicKey;
		}
	}
}
