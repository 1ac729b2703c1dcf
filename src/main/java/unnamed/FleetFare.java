/*
 * Holds one fleet's fare settings, keyed by fleetId; SyncState compares its int fields pair by
 * pair to detect fare changes.
 */
package unnamed;

import java.io.Serializable;

public class FleetFare implements Serializable {
    /**
     * Matching key in SyncState's comparison. A null fleetId on the newer list's side throws
     * NullPointerException when equals is called on it.
     */
    private String fleetId;
    private int fareNormal;
    private int fareFlat;
    private int fareLocation;
    private int vehicleType;
    /**
     * Compared together with the other five int fields; a difference in any one of them counts as
     * a change.
     */
    private int fleetFare;
    private int fleetInfo;

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getFareFlat() {
        return fareFlat;
    }

    public void setFareFlat(int fareFlat) {
        this.fareFlat = fareFlat;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public void setFleetFare(int fleetFare) {
        this.fleetFare = fleetFare;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public void setFareLocation(int fareLocation) {
        this.fareLocation = fareLocation;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    public void setFareNormal(int fareNormal) {
        this.fareNormal = fareNormal;
    }
}
