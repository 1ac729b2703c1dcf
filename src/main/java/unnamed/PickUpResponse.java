package unnamed;

import com.google.gson.Gson;

/**
 * Reply to "pickup": the result code (1 done) and the booking it is for.
 */
public class PickUpResponse extends BaseResponse {
    private String bookId;

    public static PickUpResponse get(Object json) {
        return new Gson().fromJson(json.toString(), PickUpResponse.class);
    }

    public String getBookId() {
        return bookId;
    }
}
