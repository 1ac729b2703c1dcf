package unnamed;

import java.io.Serializable;

/**
 * One home-screen ad: url is the image path under the image base URL, action what a tap does
 * ("Link to website", "Make a call", "Send an email") and txtAction its target (web address, phone
 * number or e-mail address).
 */
public class Banner implements Serializable {
    private String url;
    private String action;
    private String txtAction;

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getTxtAction() {
        return txtAction;
    }
}
