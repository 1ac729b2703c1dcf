package unnamed;

/**
 * Reply to the socket register: returnCode, the server's current app revision, a message and the
 * driver's details.
 */
public class AuthResponse extends BaseResponse {
    private String currentRev;
    private String msg;
    private UserInfo userInfo;

    public String getCurrentRev() {
        return currentRev;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
