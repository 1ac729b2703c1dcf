/*
 * Holds driver account settings from a server reply: the nested Gson deserializer fills them by
 * hand from returnCode, the response object and its password sub-object, and keeps the field
 * defaults for keys that are optional.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class DriverSettings extends BaseResponse {
	/**
	 * Stays -1 when the password object has no regBy key; likewise logLevel stays 4 when response
	 * has no logLevel.
	 */
	private int regBy = -1;
	private boolean password;
	private boolean isActive;
	private boolean smsVerifyDriver;
	private int logLevel = 4;

	public int getRegBy() {

		return regBy;
	}

	public void setRegBy(int regBy) {
		this.regBy = regBy;
	}

	public boolean isPassword() {
		return password;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isSmsVerifyDriver() {
		return smsVerifyDriver;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public static class DriverSettingsDeserializer implements JsonDeserializer<DriverSettings> {
		@Override
		public DriverSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			DriverSettings data = new DriverSettings();
			// A missing required key (returnCode, response, password, driver or isActive) throws,
			// and the catch keeps the fields already read. For example, a response without
			// password leaves password, isActive and smsVerifyDriver false and regBy -1.
			try {
				JsonObject res = json.getAsJsonObject();
				data.returnCode = res.get("returnCode").getAsInt();
				JsonObject response = res.getAsJsonObject("response");
				if (response.has("logLevel"))
					data.logLevel = response.get("logLevel").getAsInt();
				JsonObject password = response.getAsJsonObject("password");
				data.password = password.get("driver").getAsBoolean();
				if (password.has("regBy")) data.regBy = password.get("regBy").getAsInt();
				// SMS verification is on unless the server explicitly disables it
				data.smsVerifyDriver = !password.has("smsVerifyDriver") || password.get("smsVerifyDriver").getAsBoolean();
				data.isActive = response.get("isActive").getAsBoolean();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}
}
