/*
 * Pairs a fleet identifier with the name to show for it; both are set in the constructor and can
 * be replaced through setters.
 */
package unnamed;

import java.io.Serializable;

public class FleetShowInfo implements Serializable {
    private String showName;
    private String fleetId;

    public FleetShowInfo(String showName, String fleetId) {
        this.showName = showName;
        this.fleetId = fleetId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }
}
