/*
 * Holds vehicle details that DriverStatus parses with a plain Gson from its vehicle key, with JSON
 * keys matched to field names.
 */
package unnamed;

import java.io.Serializable;

public class VehicleInfo implements Serializable {
    /**
     * The JSON key is vehicleType, since Gson reads field names, while Java callers go through
     * getType and setType.
     */
    private String vehicleType;
    private String vehicleId;
    private String plateNumber;
    private boolean hwMetered;
    private String vhcId;

    /**
     * Leaves hwMetered false; set it afterwards with setHwMetered.
     */
    public VehicleInfo(String type, String id, String plateNumber, String vhcId) {
        this.vehicleType = type;
        this.vehicleId = id;
        this.plateNumber = plateNumber;
        this.vhcId = vhcId;
    }

    public VehicleInfo() {

    }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public boolean isHwMetered() {
        return hwMetered;
    }

    public void setHwMetered(boolean hwMetered) {
        this.hwMetered = hwMetered;
    }

    public String getType() {
        return vehicleType;
    }

    public void setType(String type) {
        this.vehicleType = type;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
}
