package unnamed;

/**
 * Bus event for the socket link: status ("disconnect", "reconnecting", "reconnect", "serverMsg",
 * "doAnything", "duplicatedAccount", "txghw_not_c"), the server's action code for a reconnect,
 * and the server's text.
 */
public class ConnectionStatusEvent {
    public String status;
    public int action;
    public String data;

    public ConnectionStatusEvent(String status, int action, String data) {
        this.status = status;
        this.action = action;
        this.data = data;
    }
}
