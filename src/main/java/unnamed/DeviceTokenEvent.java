package unnamed;

/**
 * Bus event carrying a refreshed push token.
 */
public class DeviceTokenEvent {
    private final String token;

    public DeviceTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
