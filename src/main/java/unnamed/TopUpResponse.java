package unnamed;

import com.google.gson.Gson;

/**
 * Reply to a driver balance top-up: the result code and the server's message.
 */
public class TopUpResponse extends BaseResponse {
    private String message;

    public static TopUpResponse get(Object json) {
        return new Gson().fromJson(json.toString(), TopUpResponse.class);
    }

    public String getMessage() {
        return message;
    }
}
