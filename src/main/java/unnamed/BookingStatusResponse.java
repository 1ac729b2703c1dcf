/*
 * Parses a JSON payload into a booking status with a start flag and a booking id; missing keys
 * leave false and null.
 */
package unnamed;

import com.google.gson.Gson;

public class BookingStatusResponse extends BaseResponse {
    private boolean start;
    private String bookId;

    public static BookingStatusResponse get(Object json) {
        return new Gson().fromJson(json.toString(), BookingStatusResponse.class);
    }

    public String getBookId() {
        return bookId;
    }

    public boolean isStart() {
        return start;
    }
}
