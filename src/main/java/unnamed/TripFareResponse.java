/*
 * Parses a JSON payload into a response whose trip fare is null when the payload has no response
 * key.
 */
package unnamed;

import com.google.gson.Gson;

public class TripFareResponse extends BaseResponse {
    private TripFare response;

    public static TripFareResponse get(Object json) {
        return new Gson().fromJson(json.toString(), TripFareResponse.class);
    }

    public TripFare getResponse() {
        return response;
    }
}
