/*
 * Records counters, a version string and per-fleet fares. isChanged compares a newer snapshot
 * against this one field by field. The comparison covers userInfo, version, operation,
 * maskedPhoneNumber and fleetInfo but leaves inbox out, so a change in inbox alone returns false.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class SyncState implements Serializable {
    private int userInfo;
    private String version;
    private int operation;
    private int inbox;
    private List<FleetFare> fleetInfo;
    private int maskedPhoneNumber;

    public SyncState() {
        // Every new instance starts with this version string, so two freshly built states compare
        // equal on version.
        version = "4.6.2801";
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public List<FleetFare> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetFare> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    /**
     * Only fleets present in both lists are compared. A fleet added or removed is not counted as a
     * change. A null list is treated as empty.
     */
    private boolean isFleetInfoChanged(List<FleetFare> originFleetInfo) {
        if (fleetInfo == null || originFleetInfo == null) {
            return false;
        }
        // The nested loop checks every pair, so a fleet listed twice is compared against each
        // match. For example, this list [A with fareFlat 2] against origin [A with fareFlat 1, B]
        // returns true at the fareFlat check, and B is never examined.
        for (FleetFare fleetFare : fleetInfo) {
            for (FleetFare fleetFare2 : originFleetInfo) {
                if (fleetFare.getFleetId().equals(fleetFare2.getFleetId())) {
                    if (fleetFare.getFleetInfo() != fleetFare2.getFleetInfo()) {
                        return true;
                    }
                    if (fleetFare.getFareFlat() != fleetFare2.getFareFlat()) {
                        return true;
                    }
                    if (fleetFare.getFareLocation() != fleetFare2.getFareLocation()) {
                        return true;
                    }
                    if (fleetFare.getFareNormal() != fleetFare2.getFareNormal()) {
                        return true;
                    }

                    if (fleetFare.getFleetFare() != fleetFare2.getFleetFare()) {
                        return true;
                    }

                    if (fleetFare.getVehicleType() != fleetFare2.getVehicleType()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Calls isFleetInfoChanged on newState with this state's list as the origin, so the loop walks
     * the newer list. A null newState, or a newState whose version is null, throws
     * NullPointerException. A null version on this side only counts as changed.
     */
    public boolean isChanged(SyncState newState) {
        //User info
        boolean isUserInfoChanged = newState.userInfo != userInfo;
        //Version
        boolean isVersionChanged = !newState.version.equals(version);
        boolean isFleetInfoChanged = newState.isFleetInfoChanged(fleetInfo);
        boolean isConfigOptionChanged = newState.operation != operation;
        boolean isPhoneNumberChanged = newState.maskedPhoneNumber != maskedPhoneNumber;

        return isUserInfoChanged || isVersionChanged || isFleetInfoChanged || isConfigOptionChanged || isPhoneNumberChanged;
    }
}
