/*
 * Holds fleet settings parsed from a single JSON string. get hands the whole string to a default
 * Gson, which fills the private fields by their names, nested settings objects included, without
 * calling any setter. Keys missing from the JSON leave primitives at zero or false and objects and
 * lists at null. The setters for transaction fee, driver deposit and referral instead take a raw
 * JsonObject and pull an enable value out of it. They overwrite whatever parsing left in those
 * flags.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public class AppConfig implements Serializable {
    private int googleAddress;
    private List<FleetCurrency> currencies;
    private List<FleetCurrency> fleetCurrencies;
    private List<PaymentMethodConfig> paymentClearanceHouses;
    private boolean format24Hour;
    private LimitedValue arrive;
    private int multipleOptions;
    private boolean licensePlate;
    /**
     * Defaults to true, as do editAvatar and standInQueue below. Gson runs the implicit
     * no-argument constructor, so these initializers apply: an absent key keeps true, and an
     * explicit JSON false overrides it.
     */
    private boolean carHailing = true;
    private boolean editAvatar = true;
    private boolean standInQueue = true;
    private boolean hardwareMeter;
    private String unitDistance;
    private String maskedPhoneNumber;
    private String name;
    private String fleetId;
    private String phone;
    private boolean showEnterCard;
    private boolean documentMenu;
    private GeneralSetting generalSetting;
    private PassengerInfo passenger;
    private AboutInfo about;
    private double driverAppAlert;
    private boolean enableTransactionFee;
    private boolean driverSettlement;
    private boolean driverDeposit;
    private boolean referralActive;
    private boolean showPromo;
    /**
     * The upper-case name matters because Gson matches JSON keys to field names exactly, so the
     * incoming key must read SOS.
     */
    private SosSetting SOS;
    private CountdownConfig noShow;
    private boolean switchMap;
    private String publicKey;
    private String publicKeyQUp;
    private boolean multiGateway;
    private boolean forceOpen;
    private int forceOpenValue;
    private String googleApiKey;
    /**
     * Independent of paymentLimitation's own limitationByCurrencies list; the two are read from
     * different keys and never merged here.
     */
    private List<CurrencyAmount> minimumByCurrencies;
    private PaymentLimitation paymentLimitation;

    /**
     * Builds a new Gson on each call. Malformed input makes Gson throw JsonSyntaxException rather
     * than return a partly filled config.
     */
    public static AppConfig get(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AppConfig.class);
    }

    public SosSetting getSOS() {
        return SOS;
    }

    public GeneralSetting getGeneralSetting() {
        return generalSetting;
    }

    public void setSOS(SosSetting SOS) {
        this.SOS = SOS;
    }

    public CountdownConfig getNoShow() {
        return noShow;
    }

    public void setNoShow(CountdownConfig noShow) {
        this.noShow = noShow;
    }

    public PaymentLimitation getPaymentLimitation() {
        return paymentLimitation;
    }

    public boolean isDocumentMenu() {
        return documentMenu;
    }

    public void setDocumentMenu(boolean documentMenu) {
        this.documentMenu = documentMenu;
    }

    public PassengerInfo getPassenger() {
        return passenger;
    }

    public void setPassenger(PassengerInfo passenger) {
        this.passenger = passenger;
    }

    public AboutInfo getAbout() {
        return about;
    }

    public boolean isShowPromo() {
        return showPromo;
    }

    public void setShowPromo(boolean showPromo) {
        this.showPromo = showPromo;
    }

    public boolean isDriverDeposit() {
        return driverDeposit;
    }

    /**
     * Reads only the enable member, so {"enable": true} sets true. A null argument, or an object
     * without enable, throws NullPointerException and leaves the flag unchanged.
     */
    public void setDriverDeposit(JsonObject driverDeposit) {
        this.driverDeposit = driverDeposit.get("enable").getAsBoolean();
    }

    public List<CurrencyAmount> getMinimumByCurrencies() {
        return minimumByCurrencies;
    }

    public void setMinimumByCurrencies(List<CurrencyAmount> minimumByCurrencies) {
        this.minimumByCurrencies = minimumByCurrencies;
    }

    public boolean isEnableTransactionFee() {
        return enableTransactionFee;
    }

    public boolean isDriverSettlement() {
        return driverSettlement;
    }


    public List<PaymentMethodConfig> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public int getGoogleAddress() {
        return googleAddress;
    }

    public LimitedValue getArrive() {
        return arrive;
    }

    public boolean isLicensePlate() {
        return licensePlate;
    }

    /**
     * Returns the currencies field, which is filled from its own key and kept apart from
     * fleetCurrencies.
     */
    public List<FleetCurrency> getCurrency() {
        return currencies;
    }

    public List<FleetCurrency> getFleetCurrencies() {
        return fleetCurrencies;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitDistance() {
        return unitDistance;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDriverAppAlert() {
        return driverAppAlert;
    }

    public String getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(String maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    public boolean isCarHailing() {
        return carHailing;
    }

    public boolean isStandInQueue() {
        return standInQueue;
    }

    public boolean isHardwareMeter() {
        return hardwareMeter;
    }

    public boolean isEditAvatar() {
        return editAvatar;
    }

    public int getMultipleOptions() {
        return multipleOptions;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public boolean isShowEnterCard() {
        return showEnterCard;
    }


    /**
     * Non-static inner class holding one flag, reached through getGeneralSetting; Gson fills it
     * from the generalSetting object.
     */
    public class GeneralSetting implements Serializable {
        private boolean addBannerAds;

        public boolean isAddBannerAds() {
            return addBannerAds;
        }
    }

    public void setTransactionFee(JsonObject config) {
        // Short-circuits to false when transactionFee is absent. For example, {} gives false and
        // {"transactionFee":{"enable":true}} gives true. A transactionFee object that lacks enable
        // throws NullPointerException.
        enableTransactionFee = config.has("transactionFee") && config.getAsJsonObject("transactionFee").get("enable").getAsBoolean();
    }

    public boolean isReferral() {
        return referralActive;
    }

    public void setReferral(JsonObject referral) {
        // Unlike setTransactionFee, the argument is the referral object itself, so the has check
        // is made on enable directly. An empty object gives false instead of throwing.
        referralActive = referral.has("enable") && referral.get("enable").getAsBoolean();
    }

    public boolean isSwitchMap() {
        return switchMap;
    }

    public void setSwitchMap(boolean switchMap) {
        this.switchMap = switchMap;
    }

    public class SosSetting implements Serializable {
        private String phoneDefault;
        private boolean driver;

        public boolean isDriver() {
            return driver;
        }

        public String getPhoneDefault() {
            return phoneDefault;
        }
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKeyQUp() {
        return publicKeyQUp;
    }

    public void setPublicKeyQUp(String publicKeyQUp) {
        this.publicKeyQUp = publicKeyQUp;
    }

    public boolean isMultiGateway() {
        return multiGateway;
    }

    public boolean isForceOpen() {
        return forceOpen;
    }

    public void setForceOpen(boolean forceOpen) {
        this.forceOpen = forceOpen;
    }

    public int getForceOpenValue() {
        return forceOpenValue;
    }

    public void setForceOpenValue(int forceOpenValue) {
        this.forceOpenValue = forceOpenValue;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    public class PaymentLimitation implements Serializable {
        /**
         * Package-private fields filled by Gson from the enable and limitationByCurrencies keys.
         * The list stays null when its key is absent, so callers of getLimitationByCurrencies must
         * expect null.
         */
        boolean enable;
        List<CurrencyAmount> limitationByCurrencies;

        public boolean isEnable() {
            return enable;
        }

        public List<CurrencyAmount> getLimitationByCurrencies() {
            return limitationByCurrencies;
        }
    }

    public class AboutInfo implements Serializable {

        /**
         * Public and also exposed through a getter and setter, so code can read or replace drvApp
         * either way.
         */
        public DrvAppInfo drvApp;

        public DrvAppInfo getDrvApp() {
            return drvApp;
        }

        public void setDrvApp(DrvAppInfo drvApp) {
            this.drvApp = drvApp;
        }

        public class DrvAppInfo implements Serializable {
            /**
             * Gson fills this from the JSON key isDefaultContent, the field's own name;
             * setDefaultContent writes the same field.
             */
            private boolean isDefaultContent;
            private String url;

            public boolean isDefaultContent() {
                return isDefaultContent;
            }

            public void setDefaultContent(boolean defaultContent) {
                isDefaultContent = defaultContent;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    public class PassengerInfo implements Serializable {
        /**
         * Zero when the key is absent, since Gson leaves unset ints at their default.
         */
        int drvRating;

        public int getDrvRating() {
            return drvRating;
        }

        public void setDrvRating(int drvRating) {
            this.drvRating = drvRating;
        }
    }
}
