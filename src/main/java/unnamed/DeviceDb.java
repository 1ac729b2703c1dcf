package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Device and fleet settings kept in SharedPreferences: the server addresses (socket server, HTTP
 * API, report API, map server, image base URL), the fleet code and its sign-in settings, the
 * Galsaren model, the SOS number, the chosen vehicle, the stored phone and password, and the map
 * and access tokens with their expiry times.
 */
public class DeviceDb {
    private static DeviceDb instance = null;
    private final SharedPreferences prefs;

    private DeviceDb(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("QUpDevice", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceDb getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDb(context);
        }
        return instance;
    }

    // region servers
    /**
     * The socket (dispatch) server URL, for example "http://127.0.0.1:3000".
     */
    public String getServer() {
        return prefs.getString("server", "");
    }

    public void setServer(String server) {
        prefs.edit().putString("server", server).apply();
    }

    /**
     * Base URL of the HTTP API that QUpRestAdapter.createApi uses.
     */
    public String getServerApi() {
        return prefs.getString("serverApi", "");
    }

    public void setServerApi(String serverApi) {
        prefs.edit().putString("serverApi", serverApi).apply();
    }

    /**
     * Base URL of the report API that QUpRestAdapter.createApiReport uses.
     */
    public String getServerReport() {
        return prefs.getString("serverReport", "");
    }

    public void setServerReport(String serverReport) {
        prefs.edit().putString("serverReport", serverReport).apply();
    }

    /**
     * The map server used for directions and geocoding.
     */
    public String getServerLocation() {
        return prefs.getString("serverLocation", "");
    }

    public void setServerLocation(String serverLocation) {
        prefs.edit().putString("serverLocation", serverLocation).apply();
    }

    /**
     * Base URL that relative image and document paths are appended to.
     */
    public String getImageUrl() {
        return prefs.getString("imageUrl", "");
    }

    public void setImageUrl(String imageUrl) {
        prefs.edit().putString("imageUrl", imageUrl).apply();
    }

    /**
     * Per-account servers sent with register reply 14.
     */
    public void addTestingInfo(String dispatch, String map, String report) {
        prefs.edit()
                .putString("testingDispatch", dispatch)
                .putString("testingMap", map)
                .putString("testingReport", report)
                .apply();
    }

    /**
     * Index 0 dispatch, 1 map, 2 report; empty strings when none were stored.
     */
    public String[] getTestingInfo() {
        return new String[]{
                prefs.getString("testingDispatch", ""),
                prefs.getString("testingMap", ""),
                prefs.getString("testingReport", "")};
    }
    // endregion

    // region fleet
    public String getFleetId() {
        return prefs.getString("fleetId", "");
    }

    public void addFleetCode(String fleetCode) {
        prefs.edit().putString("fleetId", fleetCode).apply();
    }

    public void addFleetCodeAndPasswordSetting(String fleetCode, boolean password, boolean smsVerify) {
        prefs.edit()
                .putString("fleetId", fleetCode)
                .putBoolean("password", password)
                .putBoolean("smsVerify", smsVerify)
                .apply();
    }

    public void addPasswordSetting(boolean password) {
        prefs.edit().putBoolean("password", password).apply();
    }

    public boolean isPasswordRequire() {
        return prefs.getBoolean("password", false);
    }

    public void addSMSVerify(boolean smsVerify) {
        prefs.edit().putBoolean("smsVerify", smsVerify).apply();
    }

    public boolean isSMSVerify() {
        return prefs.getBoolean("smsVerify", true);
    }

    /**
     * 1 when drivers sign in with a username, otherwise with a phone number.
     */
    public void addRegBy(int regBy) {
        prefs.edit().putInt("regBy", regBy).apply();
    }

    public int getRegBy() {
        return prefs.getInt("regBy", 0);
    }
    // endregion

    // region device
    /**
     * 0 for the Galsaren 700, 1 for the 620.
     */
    public void addGalsarenType(int galsarenType) {
        prefs.edit().putInt("galsarenType", galsarenType).apply();
    }

    public int getGalsarenType() {
        return prefs.getInt("galsarenType", 0);
    }

    public void addSwitchStt(int switchStt) {
        prefs.edit().putInt("switchStt", switchStt).apply();
    }

    public int getSwitchStt() {
        return prefs.getInt("switchStt", 0);
    }

    public void addSOSNumber(String sosNumber) {
        prefs.edit().putString("sosNumber", sosNumber).apply();
    }

    public String getSOSNumber() {
        return prefs.getString("sosNumber", "");
    }

    public void addVehicle(VehicleInfo vehicle) {
        prefs.edit().putString("vehicle", new Gson().toJson(vehicle)).apply();
    }

    /**
     * An empty VehicleInfo when none was stored.
     */
    public VehicleInfo getVehicle() {
        String json = prefs.getString("vehicle", "");
        if (TextUtils.isEmpty(json)) {
            return new VehicleInfo();
        }
        return new Gson().fromJson(json, VehicleInfo.class);
    }

    public boolean isUpdateAppReminded() {
        return prefs.getBoolean("updateAppReminded", false);
    }

    public void setAppUpdateReminded() {
        prefs.edit().putBoolean("updateAppReminded", true).apply();
    }
    // endregion

    // region driver
    /**
     * The phone number and the CountryInfo JSON it was entered with.
     */
    public void addPhoneNumberAndCountry(String phoneNumber, String countryJson) {
        prefs.edit()
                .putString("phoneNumber", phoneNumber)
                .putString("phoneCountry", countryJson)
                .apply();
    }

    /**
     * Index 0 the phone number, index 1 the CountryInfo JSON.
     */
    public String[] getPhoneNumberAndCountry() {
        return new String[]{
                prefs.getString("phoneNumber", ""),
                prefs.getString("phoneCountry", null)};
    }

    public void editPassword(String password) {
        prefs.edit().putString("pass", password).apply();
    }

    public String getPass() {
        return prefs.getString("pass", "");
    }
    // endregion

    // region tokens
    /**
     * The map server token and the time (ms since epoch) it expires.
     */
    public void addTokenMap(String tokenMap, long expiredAt) {
        prefs.edit()
                .putString("tokenMap", tokenMap)
                .putLong("tokenMapExpiredAt", expiredAt)
                .apply();
    }

    public String getTokenMap() {
        return prefs.getString("tokenMap", "");
    }

    public boolean isTokenExpired() {
        return TextUtils.isEmpty(getTokenMap())
                || System.currentTimeMillis() >= prefs.getLong("tokenMapExpiredAt", 0);
    }

    /**
     * The OAuth access token and the time (ms since epoch) it expires.
     */
    public void addAccessToken(String accessToken, long expiredAt) {
        prefs.edit()
                .putString("accessToken", accessToken)
                .putLong("accessTokenExpiredAt", expiredAt)
                .apply();
    }

    public String getAccessToken() {
        return prefs.getString("accessToken", "");
    }

    public boolean isAccessTokenExpired() {
        return TextUtils.isEmpty(getAccessToken())
                || System.currentTimeMillis() >= prefs.getLong("accessTokenExpiredAt", 0);
    }
    // endregion
}
