/*
 * Carries a driver's details (license number, company, driver type, id, a force-meter flag and a
 * zone id list), with no setters after construction.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class DriverInfo implements Serializable {

    private String driverLicenseNumber;
    private Company company;
    private boolean forceMeter;
    private String driverType;
    private String drvId;
    /**
     * No constructor or setter assigns zoneId, so getZoneId returns null unless the field is
     * filled another way, such as deserialization.
     */
    private List<String> zoneId;

    /**
     * Argument order differs from field order: driverType comes first, and forceMeterFirst is
     * stored as forceMeter.
     */
    public DriverInfo(String driverType, String driverLicenseNumber, Company company, boolean forceMeterFirst, String drvId) {
        this.driverLicenseNumber = driverLicenseNumber;
        this.company = company;
        this.forceMeter = forceMeterFirst;
        this.driverType = driverType;
        this.drvId = drvId;
    }

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    public Company getCompany() {
        return company;
    }

    public boolean isForceMeter() {
        return forceMeter;
    }

    public String getDriverType() {
        return driverType;
    }

    public String getDrvId() {
        return drvId;
    }

    public List<String> getZoneId() {
        return zoneId;
    }
}
