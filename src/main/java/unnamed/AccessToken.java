package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the OAuth token endpoint: the access token and its lifetime in seconds.
 */
public class AccessToken {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
