package unnamed;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reply to a payment ("complete", "payForHardWare", "topupDriverBalance"): the result code, the
 * booking it closes, the server's message, the 3-D Secure page to open when the bank asks for one,
 * and whether the driver is still on shift.
 */
public class PaymentResponse extends BaseResponse {
    private String bookId;
    private String message;
    private String url;
    /**
     * Boxed so an absent flag stays null rather than false.
     */
    private Boolean onShift;

    public static PaymentResponse get(JSONObject json) {
        return new Gson().fromJson(json.toString(), PaymentResponse.class);
    }

    public String getBookId() {
        return bookId;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    // treated as on shift when the server omits the flag
    public boolean isOnShift() {
        return onShift != null ? onShift : true;
    }
}
