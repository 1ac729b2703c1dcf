package unnamed;

import com.google.gson.Gson;

public class BookingStatus extends BaseResponse {

    private String bookId;
    /**
     * Boxed so an absent flag stays null rather than false.
     */
    private Boolean onShift;

    public static BookingStatus get(Object json) {
        return new Gson().fromJson(json.toString(), BookingStatus.class);
    }

    // treated as on shift when the server omits the flag
    public boolean isOnShift() {
        return onShift != null ? onShift : true;
    }

    public String getBookId() {
        return bookId;
    }
}
