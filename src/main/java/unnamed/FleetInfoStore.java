/*
 * Keeps one app-wide configuration record in the FleetInfo table, plus the PaymentMethod,
 * Currencies and CurrenciesFleet tables that hang off it. saveFleetInfo writes the whole record
 * from an AppConfig and rebuilds the payment-method and currency rows. The many small readers each
 * select one FleetInfo column and turn it back into a typed value. Flags are kept as the text
 * "true" or "false", and nested settings are kept as Gson JSON strings. Every writer updates all
 * FleetInfo rows with no WHERE clause, and every reader looks only at the first row the cursor
 * returns, so the table is used as a single row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own: each method works on the database the caller passes in, and no method
 * closes that database, only the cursors it opens.
 */
class FleetInfoStore {

    /**
     * Returns null when FleetInfo has no row; otherwise it returns the stored phone text, which
     * may itself be null.
     */
    static String getPhone(SQLiteDatabase db) {
        String result = null;
        String sql = "SELECT phone FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Falls back to an empty string rather than null when there is no row, unlike getPhone.
     */
    static String getUnitDistance(SQLiteDatabase db) {
        String result = "";
        String sql = "SELECT unitDistance FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns 0 when there is no row; driverAppAlert is read as a double because saveFleetInfo
     * stores whatever getDriverAppAlert returns.
     */
    static double getDriverAppAlert(SQLiteDatabase db) {
        double result = 0;
        String sql = "SELECT driverAppAlert FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Flags are stored as the text "true" or "false". Comparing with the literal on the left makes
     * a NULL column, or any other text, read as false.
     */
    static boolean isSwitchMap(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT switchMap FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isShowPromo(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT showPromo FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isDocumentMenu(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT documentMenu FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * drvRating is numeric, taken from the passenger settings in saveFleetInfo. The result is true
     * only when a row exists and its rating reads as 0; with no row it stays false.
     */
    static boolean isDrvRatingZero(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT drvRating FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) == 0;
        }
        cursor.close();
        return result;
    }

    static boolean isEditAvatar(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT editAvatar FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0).equals("true");
        }
        cursor.close();
        return result;
    }

    static boolean isLicensePlate(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT licensePlate FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // Looks the column up by name, which gives the same index 0 here because the query
            // selects only licensePlate.
            result = cursor.getString(cursor.getColumnIndex("licensePlate")).equals("true");
        }
        cursor.close();
        return result;
    }

    static boolean isStandInQueue(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT standInQueue FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Decides from the referral JSON in the referralModel column, not from the referralActive text
     * column that saveFleetInfo also writes. It is false when there is no row, when the text is
     * empty, or when the JSON parses to null.
     */
    static boolean isReferralActive(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT referralModel FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        Referral referralModel = null;

        if (cursor.moveToFirst()) {

            String refData = cursor.getString(0);

            if (!TextUtils.isEmpty(refData)) {
                referralModel = new Gson().fromJson(refData, Referral.class);
            }
        }

        // The cursor is closed before the parsed model is used, because the decision needs only
        // the already-copied string.
        cursor.close();

        if (referralModel != null) {
            result = referralModel.isActive();
        }

        return result;
    }

    /**
     * googleAddress is kept as an integer, written by both updateFleetFlags and saveFleetInfo, and
     * it reads as 0 when there is no row.
     */
    static int getGoogleAddress(SQLiteDatabase db) {
        int result = 0;
        String sql = "SELECT googleAddress FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    static boolean isHardwareMeter(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT hardwareMeter FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isShowEnterCard(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT showEnterCard FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isDriverSettlement(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT driverSettlement FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isEnableTransactionFee(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT enableTransactionFee FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isEnableDriverDeduc(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT enableDriverDeduc FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Selects the same hardwareMeter column as isHardwareMeter, so the two methods always agree.
     */
    static boolean isHardwareMeterFlag(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT hardwareMeter FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns 0 when there is no row; the value is the integer written by updateFleetFlags or
     * saveFleetInfo.
     */
    static int getMultipleOptions(SQLiteDatabase db) {
        int multipleOpt = 0;

        String sql = "SELECT multipleOptions FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            multipleOpt = cursor.getInt(0);
        }

        cursor.close();

        return multipleOpt;
    }

    /**
     * Overwrites only these ten FleetInfo columns and leaves the rest of the record as it was.
     * isMagnetPayment is written into the showEnterCard column.
     */
    static void updateFleetFlags(SQLiteDatabase db, boolean isCarHailing, boolean isLicensePlate
            , boolean isStandInQueue, boolean isHardwareMeter, int multipleOptions
            , int arriveValue, boolean arriveLimited, int googleAddress
            , boolean is24HoursFormat, boolean isMagnetPayment) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("carHailing", isCarHailing ? "true" : "false");
        contentValues.put("licensePlate", isLicensePlate ? "true" : "false");
        contentValues.put("standInQueue", isStandInQueue ? "true" : "false");
        contentValues.put("hardwareMeter", isHardwareMeter ? "true" : "false");
        contentValues.put("format24Hour", is24HoursFormat ? "true" : "false");
        contentValues.put("multipleOptions", multipleOptions);
        contentValues.put("A_isLimited", arriveLimited ? "true" : "false");
        contentValues.put("A_value", arriveValue);
        contentValues.put("googleAddress", googleAddress);
        contentValues.put("showEnterCard", isMagnetPayment ? "true" : "false");

        // With no WHERE clause the update touches every row. No insert follows, so on an empty
        // table these flags are not stored at all, and later readers return their defaults.
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * Returns null rather than an empty list when Currencies has no rows, so callers must check
     * for null before iterating.
     */
    static List<FleetCurrency> getCurrencies(SQLiteDatabase db) {
        List<FleetCurrency> currencies = null;
        String sql = "SELECT C_iso,C_symbol FROM Currencies";
        Cursor cCurrency = db.rawQuery(sql, null);
        if (cCurrency.moveToFirst()) {
            currencies = new ArrayList<>();
            // moveToFirst has already placed the cursor on row one, so the loop reads before
            // advancing and stops once isAfterLast turns true.
            while (!cCurrency.isAfterLast()) {
                FleetCurrency currency = new FleetCurrency();
                currency.setIso(cCurrency.getString(cCurrency.getColumnIndex("C_iso")));
                currency.setSymbol(cCurrency.getString(cCurrency.getColumnIndex("C_symbol")));
                currencies.add(currency);
                cCurrency.moveToNext();
            }
        }
        cCurrency.close();
        return currencies;
    }

    /**
     * Reads the fleet currency list from the _fleet-suffixed columns that saveFleetInfo fills.
     * Like getCurrencies, it returns null when there are no rows.
     */
    static List<FleetCurrency> getFleetCurrencies(SQLiteDatabase db) {
        List<FleetCurrency> currencies = null;
        String sql = "SELECT C_iso_fleet,C_symbol_fleet FROM CurrenciesFleet";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            currencies = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                FleetCurrency currency = new FleetCurrency();

                currency.setIso(cursor.getString(cursor.getColumnIndex("C_iso_fleet")));
                currency.setSymbol(cursor.getString(cursor.getColumnIndex("C_symbol_fleet")));

                currencies.add(currency);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return currencies;
    }

    /**
     * Returns 0 when there is no row. saveFleetInfo writes A_value only when the arrive setting
     * exists, so an older value can remain in the row.
     */
    static int getArriveValue(SQLiteDatabase db) {
        int value = 0;
        String sql = "SELECT A_value FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Unlike the other flag readers, this starts from true, so a missing row means limited. A row
     * whose text is anything but "true" still reads as false.
     */
    static boolean isArriveLimited(SQLiteDatabase db) {
        boolean result = true;
        String sql = "SELECT A_isLimited FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * generalSetting holds Gson JSON. The result is false when there is no row, when the text is
     * empty, or when the JSON parses to null; otherwise it is the parsed isAddBannerAds value.
     */
    static boolean isAddBannerAds(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT generalSetting FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);

        AppConfig.GeneralSetting generalSetting = null;

        if (cursor.moveToFirst()) {
            String generalSettingString = cursor.getString(0);

            if (!TextUtils.isEmpty(generalSettingString)) {
                generalSetting = new Gson().fromJson(generalSettingString, AppConfig.GeneralSetting.class);
            }

        }

        cursor.close();

        if (generalSetting != null) {
            result = generalSetting.isAddBannerAds();
        }

        return result;
    }

    static boolean isFormat24Hour(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT format24Hour FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    static boolean isMultiGateway(SQLiteDatabase db) {
        boolean result = false;
        String sql = "SELECT multiGateway FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Upserts the JSON into FleetInfo: it updates every existing row, and only when none was
     * changed does it insert a new row holding just the referralModel column.
     */
    static void saveReferralModel(SQLiteDatabase db, Referral referralModel) {
        Gson gson = new Gson();

        ContentValues values = new ContentValues();

        values.put("referralModel", gson.toJson(referralModel));

        int affectedRow = db.update("FleetInfo", values, null, null);
        if (affectedRow == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    static Referral getReferralModel(SQLiteDatabase db) {

        String sql = "SELECT referralModel FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        Referral referralModel = null;

        if (cursor.moveToFirst()) {

            String refData = cursor.getString(0);

            if (!TextUtils.isEmpty(refData)) {
                referralModel = new Gson().fromJson(refData, Referral.class);
            }
        }

        cursor.close();

        return referralModel;
    }

    /**
     * Same update-then-insert pattern as saveReferralModel, but for the referralInfoModel column.
     */
    static void saveReferralInfoModel(SQLiteDatabase db, ReferralInfo referralInfoModel) {
        Gson gson = new Gson();

        ContentValues values = new ContentValues();

        values.put("referralInfoModel", gson.toJson(referralInfoModel));

        int affectedRow = db.update("FleetInfo", values, null, null);
        if (affectedRow == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * Unlike saveReferralInfoModel, it never inserts, so it has no effect while FleetInfo is
     * empty.
     */
    static void updateReferralInfoModel(SQLiteDatabase db, ReferralInfo referralInfoModel) {
        Gson gson = new Gson();

        ContentValues values = new ContentValues();

        values.put("referralInfoModel", gson.toJson(referralInfoModel));

        db.update("FleetInfo", values, null, null);
    }

    /**
     * Returns null when there is no row or the stored JSON text is empty; otherwise it returns the
     * object Gson builds from that text.
     */
    static ReferralInfo getReferralInfoModel(SQLiteDatabase db) {

        String sql = "SELECT referralInfoModel FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);
        ReferralInfo referralInfoModel = null;

        if (cursor.moveToFirst()) {
            String refData = cursor.getString(0);

            if (!TextUtils.isEmpty(refData)) {
                referralInfoModel = new Gson().fromJson(refData, ReferralInfo.class);
            }

        }

        cursor.close();

        return referralInfoModel;
    }

    /**
     * Writes the full configuration in this order: FleetInfo columns, then the PaymentMethod rows,
     * then Currencies, then CurrenciesFleet. Columns whose source object is null are left out of
     * the ContentValues, so the update keeps the values those columns held before.
     */
    static void saveFleetInfo(SQLiteDatabase db, AppConfig fleetInfo) {

        ContentValues values = new ContentValues();

        values.put("fleetId", fleetInfo.getFleetId());
        values.put("unitDistance", fleetInfo.getUnitDistance());
        values.put("name", fleetInfo.getName());
        values.put("phone", fleetInfo.getPhone());
        values.put("driverAppAlert", fleetInfo.getDriverAppAlert());
        values.put("maskedPhoneNumber", fleetInfo.getMaskedPhoneNumber());
        values.put("staticKey", fleetInfo.getPublicKey());
        values.put("staticKeyQUp", fleetInfo.getPublicKeyQUp());
        values.put("googleAddress", fleetInfo.getGoogleAddress());
        values.put("multipleOptions", fleetInfo.getMultipleOptions());

        // Arrive related

        LimitedValue arriveSetting = fleetInfo.getArrive();
        // When getArrive returns null, neither A_value nor A_isLimited is written, so
        // isArriveLimited and getArriveValue keep returning the earlier stored values.
        if (arriveSetting != null) {
            values.put("A_value", fleetInfo.getArrive().getValue());
        }

        values.put("forceOpenValue", fleetInfo.getForceOpenValue());
        values.put("googleKey", fleetInfo.getGoogleApiKey());
        // This text column is written here, but isReferralActive decides from the referralModel
        // JSON instead.
        values.put("referralActive", fleetInfo.isReferral() ? "true" : "false");
        values.put("carHailing", fleetInfo.isCarHailing() ? "true" : "false");
        values.put("standInQueue", fleetInfo.isStandInQueue() ? "true" : "false");
        values.put("hardwareMeter", fleetInfo.isHardwareMeter() ? "true" : "false");
        values.put("licensePlate", fleetInfo.isLicensePlate() ? "true" : "false");
        values.put("editAvatar", fleetInfo.isEditAvatar() ? "true" : "false");

        if (arriveSetting != null) {
            values.put("A_isLimited", arriveSetting.isLimited() ? "true" : "false");
        }

        values.put("format24Hour", fleetInfo.isFormat24Hour() ? "true" : "false");
        values.put("showEnterCard", fleetInfo.isShowEnterCard() ? "true" : "false");
        values.put("driverSettlement", fleetInfo.isDriverSettlement() ? "true" : "false");
        values.put("enableTransactionFee", fleetInfo.isEnableTransactionFee() ? "true" : "false");
        // The enableDriverDeduc column is filled from isDriverDeposit, and isEnableDriverDeduc
        // reads it back under that name.
        values.put("enableDriverDeduc", fleetInfo.isDriverDeposit() ? "true" : "false");
        values.put("switchMap", fleetInfo.isSwitchMap() ? "true" : "false");
        values.put("showPromo", fleetInfo.isShowPromo() ? "true" : "false");
        values.put("documentMenu", fleetInfo.isDocumentMenu() ? "true" : "false");
        values.put("multiGateway", fleetInfo.isMultiGateway() ? "true" : "false");
        values.put("forceOpen", fleetInfo.isForceOpen() ? "true" : "false");


        // drvRating is only written when passenger settings exist; otherwise the stored rating,
        // and so isDrvRatingZero, stays unchanged.
        AppConfig.PassengerInfo passenger = fleetInfo.getPassenger();

        if (passenger != null) {
            values.put("drvRating", passenger.getDrvRating());
        }

        // Gson turns a null object into the text "null". That text is not empty, so the readers
        // parse it and get back null rather than skipping it.
        values.put("aboutSetting", new Gson().toJson(fleetInfo.getAbout()));

        values.put("SOSDefault", new Gson().toJson(fleetInfo.getSOS()));

        // No show
        values.put("noShow", new Gson().toJson(fleetInfo.getNoShow()));

        // Payment limit
        values.put("paymentLimit", new Gson().toJson(fleetInfo.getPaymentLimitation()));

        // Minimum
        values.put("minimumByCurrencies", new Gson().toJson(fleetInfo.getMinimumByCurrencies()));

        // General setting
        if (fleetInfo.getGeneralSetting() != null) {
            // generalSetting is written only when present, so a config without it keeps the banner
            // setting stored earlier.
            values.put("generalSetting", new Gson().toJson(fleetInfo.getGeneralSetting()));
        }

        // Upsert: update all existing rows, and insert a row only if the table was empty. This
        // keeps FleetInfo to one record.
        int count = db.update("FleetInfo", values, null, null);
        if (count == 0) {
            db.insert("FleetInfo", null, values);
        }

        // Payment method information
        db.delete("PaymentMethod", "1", null);
        // A WHERE clause of "1" is always true, so the delete above empties PaymentMethod. When
        // the new list is null or empty, the table stays empty and getActivePaymentMethods then
        // returns null.
        List<PaymentMethodConfig> paymentClearanceHouses = fleetInfo.getPaymentClearanceHouses();
        if (paymentClearanceHouses != null && !paymentClearanceHouses.isEmpty()) {
            for (PaymentMethodConfig paymentMethod : paymentClearanceHouses) {
                db.insert("PaymentMethod", null, paymentMethodValues(paymentMethod));
            }
        }

        // Currencies
        db.delete("Currencies", "1", null);
        // Currencies is emptied the same way and then refilled, one row per entry. A null list
        // leaves the table empty.
        List<FleetCurrency> currency = fleetInfo.getCurrency();
        if (currency != null) {
            for (FleetCurrency currency1 : currency) {
                ContentValues cvCurrency = new ContentValues();
                cvCurrency.put("C_symbol", currency1.getSymbol());
                cvCurrency.put("C_iso", currency1.getIso());
                db.insert("Currencies", null, cvCurrency);
            }
        }

        // Currency Fleets
        List<FleetCurrency> fleetCurrencies = fleetInfo.getFleetCurrencies();
        // Fills the C_symbol_fleet and C_iso_fleet columns that getFleetCurrencies reads back.
        if (fleetCurrencies != null) {
            for (FleetCurrency currency1 : fleetCurrencies) {
                ContentValues cvTemp = new ContentValues();
                cvTemp.put("C_symbol_fleet", currency1.getSymbol());
                cvTemp.put("C_iso_fleet", currency1.getIso());
                db.insert("CurrenciesFleet", null, cvTemp);
            }
        }
    }

    /**
     * Returns the SOS default phone only when the stored SOS setting has isDriver set. With no
     * row, empty text, or isDriver false, it returns an empty string.
     */
    static String getSosDefaultPhone(SQLiteDatabase db) {
        String defaultPhone = "";
        String sql;
        Cursor cursor;
        AppConfig.SosSetting sosSetting;

        // SOS
        sql = "SELECT SOSDefault FROM FleetInfo";
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            String sosString = cursor.getString(0);
            if (!TextUtils.isEmpty(sosString)) {
                sosSetting = new Gson().fromJson(sosString, AppConfig.SosSetting.class);

                if (sosSetting.isDriver()) {
                    defaultPhone = sosSetting.getPhoneDefault();
                }
            }
        }

        cursor.close();

        return defaultPhone;
    }

    /**
     * Reads the same SOSDefault JSON as getSosDefaultPhone and returns its isDriver flag. It gives
     * false for no row, empty text, or JSON that parses to null.
     */
    static boolean isSosDriver(SQLiteDatabase db) {
        boolean isSOSDriver = false;
        String sql;
        Cursor cursor;
        AppConfig.SosSetting sosSetting;

        // SOS
        sql = "SELECT SOSDefault FROM FleetInfo";
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            String sosString = cursor.getString(0);

            if (!TextUtils.isEmpty(sosString)) {
                sosSetting = new Gson().fromJson(sosString, AppConfig.SosSetting.class);
                if (sosSetting != null) {
                    isSOSDriver = sosSetting.isDriver();
                }
            }
        }

        cursor.close();

        return isSOSDriver;
    }

    /**
     * Get {@link AppConfig.AboutInfo} data
     */
    static AppConfig.AboutInfo getAboutSetting(SQLiteDatabase db) {
        // Returns null when there is no row or the text is empty. A stored "null" from
        // saveFleetInfo also parses to null.
        AppConfig.AboutInfo aboutSetting = null;

        String sql = "SELECT aboutSetting FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            String aboutString = cursor.getString(0);
            if (!TextUtils.isEmpty(aboutString)) {
                aboutSetting = new Gson().fromJson(aboutString, AppConfig.AboutInfo.class);
            }
        }

        cursor.close();

        return aboutSetting;
    }

    /**
     * Get no show object
     */
    static CountdownConfig getNoShow(SQLiteDatabase db) {
        // noShow holds the Gson JSON of a CountdownConfig written by saveFleetInfo. It is parsed
        // only when the text is non-empty, so null means no row or no stored text.
        CountdownConfig noShowSetting = null;

        String sql = "SELECT noShow FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            String noShowString = cursor.getString(0);
            if (!TextUtils.isEmpty(noShowString)) {
                noShowSetting = new Gson().fromJson(noShowString, CountdownConfig.class);
            }
        }

        cursor.close();

        return noShowSetting;
    }

    /**
     * Check payment limited enable or not
     */
    static boolean isPaymentLimitEnabled(SQLiteDatabase db) {
        // paymentLimit holds PaymentLimitation JSON. The result is its isEnable value, and false
        // when there is no row or the text is empty.
        boolean isEnable = false;
        String sql = "SELECT paymentLimit FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            String sosDefault = cursor.getString(0);
            if (!TextUtils.isEmpty(sosDefault)) {
                isEnable = new Gson().fromJson(sosDefault, AppConfig.PaymentLimitation.class).isEnable();
            }
        }

        cursor.close();

        return isEnable;
    }

    /**
     * Get payment limitation amount by specific currency
     *
     * @param currency specific currency
     * @return limitation amount
     */
    static double getPaymentLimitByCurrency(SQLiteDatabase db, String currency) {
        // Returns 0 when there is no row or no entry matches the currency.
        double limitation = 0;

        String sql = "SELECT paymentLimit FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            String sosDefault = cursor.getString(0);
            AppConfig.PaymentLimitation paymentLimitation = new Gson().fromJson(sosDefault, AppConfig.PaymentLimitation.class);
            List<CurrencyAmount> minimumByCurrencies = paymentLimitation.getLimitationByCurrencies();

            // The match ignores case and the loop never breaks, so the last matching entry wins.
            // For example, with entries USD=50 then usd=60, asking for "Usd" returns 60.
            for (CurrencyAmount minimumByCurrency : minimumByCurrencies) {
                if (currency.equalsIgnoreCase(minimumByCurrency.getCurrencyISO())) {
                    limitation = minimumByCurrency.getValue();
                }
            }
        }

        cursor.close();

        return limitation;
    }

    /**
     * This returns null when FleetInfo has no row. Otherwise it returns whatever
     * CurrencyAmount.get produces for the stored text.
     */
    static List<CurrencyAmount> getMinimumByCurrencies(SQLiteDatabase db) {
        List<CurrencyAmount> minimumByCurrencies = null;

        String sql = "SELECT minimumByCurrencies FROM FleetInfo";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            String minimumCurrencies = cursor.getString(0);
            minimumByCurrencies = CurrencyAmount.get(minimumCurrencies);
        }

        cursor.close();

        return minimumByCurrencies;
    }

    /**
     * Replaces the whole PaymentMethod table with the given list, using the same "1" delete as
     * saveFleetInfo. An empty list leaves the table empty.
     */
    static void savePaymentMethods(SQLiteDatabase db, List<PaymentMethodConfig> methods) {
        //delete all records
        db.delete("PaymentMethod", "1", null);

        for (PaymentMethodConfig paymentMethod : methods) {
            db.insert("PaymentMethod", null, paymentMethodValues(paymentMethod));
        }
    }

    /**
     * Get list of active payment methods
     */
    static List<PaymentMethodConfig> getActivePaymentMethods(SQLiteDatabase db) {
        // Returns null rather than an empty list when no method is active.
        List<PaymentMethodConfig> paymentMethods = null;
        // P_isActive is written as 1 or 0 by paymentMethodValues, so this filter picks exactly the
        // methods stored as active.
        String sql = "SELECT * FROM PaymentMethod WHERE P_isActive = 1";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            paymentMethods = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                paymentMethods.add(readPaymentMethod(cursor));
                cursor.moveToNext();
            }
        }

        cursor.close();

        return paymentMethods;
    }

    /**
     * Get {@link PaymentMethodConfig} by type
     */
    static PaymentMethodConfig getPaymentMethodByType(SQLiteDatabase db, String type) {
        String sql = "SELECT * FROM PaymentMethod WHERE "
                + "P_type =?";

        // String.valueOf turns a null type into the text "null" before it is bound. Binding as a
        // parameter keeps the type value out of the SQL text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});

        // Only the first row with this type is returned, even if several rows share it.
        if (cursor.moveToFirst()) {
            PaymentMethodConfig paymentMethod = readPaymentMethod(cursor);
            // The cursor is closed on this early-return path as well as on the fall-through path
            // below.
            cursor.close();
            return paymentMethod;

        }

        cursor.close();

        return null;
    }

    /**
     * Get force open value
     *
     * @return the stored force open value, or -1 if force open is not enabled
     */
    static int getForceOpenValue(SQLiteDatabase db) {
        // The WHERE clause returns no row unless the forceOpen text is exactly "true". So with
        // forceOpen "false", or an empty table, the result stays -1; with forceOpen "true" and
        // forceOpenValue 30, it is 30.
        int result = -1;
        String sql = "SELECT forceOpenValue FROM FleetInfo WHERE forceOpen=?";
        Cursor cursor = db.rawQuery(sql, new String[]{"true"});
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Get static key
     *
     * @return static key
     */
    static String getStaticKey(SQLiteDatabase db, boolean isQUp) {
        String result = null;

        // The column name is one of two fixed literals chosen by the flag, so only those two names
        // can reach the SQL string.
        String field = isQUp ? "staticKeyQUp" : "staticKey";
        String sql = "SELECT " + field + " FROM FleetInfo";

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    @NonNull
    private static PaymentMethodConfig readPaymentMethod(Cursor cursor) {
        PaymentMethodConfig paymentMethod = new PaymentMethodConfig();
        paymentMethod.setType(cursor.getString(cursor.getColumnIndex("P_type")));
        paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex("P_gateway")));
        paymentMethod.setActive(cursor.getInt(cursor.getColumnIndex("P_isActive")) > 0);
        paymentMethod.setRequireEmail(cursor.getInt(cursor.getColumnIndex("p_require_email")) > 0);
        paymentMethod.setZipCode(cursor.getInt(cursor.getColumnIndex("p_zipCode")) > 0);
        paymentMethod.setRequireName(cursor.getInt(cursor.getColumnIndex("p_require_name")) > 0);
        return paymentMethod;
    }

    @NonNull
    private static ContentValues paymentMethodValues(PaymentMethodConfig paymentMethod) {

        ContentValues values = new ContentValues();
        values.put("P_type", paymentMethod.getType());
        values.put("P_isActive", paymentMethod.isActive() ? 1 : 0);
        values.put("p_zipCode", paymentMethod.isZipCodeShow() ? 1 : 0);
        values.put("p_require_email", paymentMethod.isRequireEmail() ? 1 : 0);
        values.put("p_require_name", paymentMethod.isRequireName() ? 1 : 0);
        values.put("P_gateway", paymentMethod.getGateway());
        return values;
    }

    /**
     * Same update-then-insert upsert as the referral savers. A null list is stored as the JSON
     * text "null".
     */
    static void saveMinimumByCurrencies(SQLiteDatabase db, List<CurrencyAmount> minimumByCurrencies) {
        ContentValues values = new ContentValues();

        values.put("minimumByCurrencies", new Gson().toJson(minimumByCurrencies));

        int count = db.update("FleetInfo", values, null, null);

        if (count == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * Returns null when there is no row or the stored text is empty. Otherwise it returns what
     * StringDecryptor.decrypt gives for the stored text.
     */
    public static String getGoogleKey(SQLiteDatabase db) {
        String result = null;
        String sql = "SELECT googleKey FROM FleetInfo";

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            String digitKey = cursor.getString(0);
            // Decryption uses a key made of the prefix from DatabaseKeys.getKeyPrefix, read from
            // this same database, followed by a fixed literal suffix.
            if (!TextUtils.isEmpty(digitKey)) {
                // The stored key is encrypted; the decryption key is derived from other stored data
                result = StringDecryptor.decrypt(digitKey, DatabaseKeys.getKeyPrefix(db) + "68686868");
            }
        }

        cursor.close();

        return result;
    }
}
