package unnamed;

import java.io.Serializable;

/**
 * The driver's own referral code and whether it has been edited (after which it can't change).
 * Kept as JSON in FleetInfo, and the reply of AppApi.updateKeyEdited.
 */
public class ReferralInfo implements Serializable {
    private String code;
    private boolean isEdited;

    public ReferralInfo(String code, boolean edited) {
        this.code = code;
        this.isEdited = edited;
    }

    public String getCode() {
        return code;
    }

    public boolean isEdited() {
        return isEdited;
    }
}
