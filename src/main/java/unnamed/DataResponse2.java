package unnamed;

import com.google.gson.Gson;

/**
 * Response whose payload is a TripFare. It is built the same way as the other get helpers, so json
 * must not be null.
 */
public class DataResponse2 extends BaseResponse {
    private TripFare response;

    public static DataResponse2 get(Object json) {
        return new Gson().fromJson(json.toString(), DataResponse2.class);
    }

    public TripFare getResponse() {
        return response;
    }
}
