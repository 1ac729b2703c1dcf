/*
 * Parses JSON into a response that holds a nested avatar object and returns its avatar text.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;

public class AvatarResponse extends BaseResponse {
    private AvatarInfo response;

    public static AvatarResponse get(Object json) {
        return new Gson().fromJson(json.toString(), AvatarResponse.class);
    }

    public String getAvatar() {
        // Returns null instead of throwing when the payload had no response object.
        return response != null ? response.getAvatar() : null;
    }

    class AvatarInfo implements Serializable {
        private String avatar;

        private AvatarInfo() {
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
