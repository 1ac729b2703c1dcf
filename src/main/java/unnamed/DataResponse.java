/*
 * Parses a JSON reply whose data field holds a trip fare, using Gson on the argument's toString
 * text.
 */
package unnamed;

import com.google.gson.Gson;

public class DataResponse extends BaseResponse {

    private TripFare data;

    public static DataResponse get(Object json) {
        return new Gson().fromJson(json.toString(), DataResponse.class);
    }

    public TripFare getData() {
        return data;
    }
}
