/*
 * Holds the signed-in driver's account data: identity, name, contact, avatar, password, fleet,
 * device token, phone format and driver details. Plain getters and setters read and write each
 * field; the three server fields have getters only. The class is Serializable, so the nested
 * PhoneFormat and DriverInfo must be serializable too for the whole object to serialize.
 */
package unnamed;

import java.io.Serializable;

/**
 * The signed-in driver, as stored in the User table and sent when registering. dispatch, map and
 * report are the per-account servers a register reply can carry.
 */
public class UserInfo implements Serializable {
    private String userId;
    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;
    private String password;
    private String fleetId;
    private String deviceToken;
    /**
     * This nested object is serialized along with the user, so its type must implement
     * Serializable.
     */
    private PhoneFormat phoneFormat;
    private DriverInfo driverInfo;
    /**
     * dispatch, map and report have no setters in this class. They stay null unless something
     * fills the fields directly, such as reflection-based parsing of a register reply.
     */
    private String dispatch;
    private String map;
    private String report;

    /**
     * The no-argument constructor leaves every field null until the setters are called.
     */
    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public PhoneFormat getPhoneFormat() {
        return phoneFormat;
    }

    public void setPhoneFormat(PhoneFormat phoneFormat) {
        this.phoneFormat = phoneFormat;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
    }

    public String getDispatch() {
        return dispatch;
    }

    public String getMap() {
        return map;
    }

    public String getReport() {
        return report;
    }
}
