/*
 * Reads and writes the user record in the SQLite table named User, through a database handle that
 * the caller passes in. Each reader runs a raw query, looks only at the first row, and closes its
 * cursor before returning normally. When the table is empty, readers fall back to null, an empty
 * string or false. saveUser writes every column and inserts a row only when its update touched
 * none, while updateAvatar and updateDeviceToken change existing rows only. The password column mk
 * goes through Base64Codec on both write and read.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

class UserTable {
    /**
     * Column definitions as one SQL fragment. Every name here must match the strings used in the
     * queries and ContentValues below, and forceMeter is stored as 1 or 0.
     */
    static String columns = "userId TEXT,"
            + "firstName TEXT,"
            + "lastName TEXT,"
            + "mk TEXT,"
            + "username TEXT,"
            + "phone TEXT,"
            + "countryPCode TEXT,"
            + "fullPhone TEXT,"
            + "email TEXT,"
            + "avatar TEXT,"
            + "driverType TEXT,"
            + "zoneId TEXT,"
            + "driverID TEXT,"
            + "deviceToken TEXT,"
            + "driverLicenseNumber TEXT,"
            + "companyName TEXT,"
            + "fleetId TEXT,"
            + "forceMeter INTEGER";

    /**
     * Reads columns by name, so the table's column order does not matter; the zoneId column is not
     * loaded into the result.
     */
    static UserInfo getUser(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM User", null);
        UserInfo user = null;
        if (cursor.moveToFirst()) {
            user = new UserInfo();
            user.setPhoneFormat(new PhoneFormat(cursor.getString(cursor.getColumnIndex("countryPCode")),
                    cursor.getString(cursor.getColumnIndex("phone")),
                    cursor.getString(cursor.getColumnIndex("fullPhone"))));
            // mk holds the output of Base64Codec.encrypt from saveUser, so it is passed through
            // Base64Codec.decrypt here.
            user.setPassword(Base64Codec.decrypt(cursor.getString(cursor.getColumnIndex("mk"))));
            user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            user.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
            user.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
            user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            user.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));
            user.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
            user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
            // forceMeter is written as 1 or 0, so any positive value reads back as true.
            DriverInfo driverInfo = new DriverInfo(
                    cursor.getString(cursor.getColumnIndex("driverType")),
                    cursor.getString(cursor.getColumnIndex("driverLicenseNumber")),
                    new Company(cursor.getString(cursor.getColumnIndex("companyName"))),
                    cursor.getInt(cursor.getColumnIndex("forceMeter")) > 0,
                    cursor.getString(cursor.getColumnIndex("driverID"))
            );
            user.setDriverInfo(driverInfo);
        }
        cursor.close();
        return user;
    }

    static DriverInfo getDriverInfo(SQLiteDatabase db) {
        // Columns are read by position 0 to 4, so this SELECT list and the constructor arguments
        // below must stay in the same order.
        Cursor cursor = db.rawQuery("SELECT driverType, driverLicenseNumber, companyName, " +
                "forceMeter, driverID FROM User", null);
        DriverInfo driverInfo = null;
        if (cursor.moveToFirst()) {
            driverInfo = new DriverInfo(
                    cursor.getString(0),
                    cursor.getString(1),
                    new Company(cursor.getString(2)),
                    cursor.getInt(3) > 0,
                    cursor.getString(4)
            );
        }
        cursor.close();
        return driverInfo;
    }

    static boolean isForceMeter(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT forceMeter FROM User", null);
        boolean forceMeter = false;
        if (cursor.moveToFirst()) {
            forceMeter = cursor.getInt(0) > 0;
        }
        cursor.close();
        return forceMeter;
    }

    static boolean isHaveUserData(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT userId FROM User", null);
        // True whenever a row exists, even if that row's userId is null.
        boolean isHaveData = cursor.moveToFirst();
        cursor.close();
        return isHaveData;
    }

    /**
     * A static synchronized method locks on the UserTable class, as do getFleetId and
     * getFullPhone, so these three never run at the same time.
     */
    static synchronized HashMap<String, String> getUserIdAndFleetId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT userId,fleetId from User", null);
        if (cursor.moveToFirst()) {
            HashMap<String, String> res = new HashMap<>();
            res.put("userId", cursor.getString(cursor.getColumnIndex("userId")));
            res.put("fleetId", cursor.getString(cursor.getColumnIndex("fleetId")));
            cursor.close();
            return res;
        }
        cursor.close();
        return null;
    }

    static synchronized String getFleetId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT fleetId from User", null);
        if (cursor.moveToFirst()) {
            String fleetId = cursor.getString(cursor.getColumnIndex("fleetId"));
            cursor.close();
            return fleetId;
        }
        cursor.close();
        // Returns an empty string, not null, when no user row exists.
        return "";
    }

    static void saveUser(SQLiteDatabase db, UserInfo user) {
        ContentValues values = new ContentValues();
        // Requires a non-null phone format and a non-null driver info, because their getters are
        // called without any check.
        values.put("phone", user.getPhoneFormat().getNumber());
        values.put("countryPCode", user.getPhoneFormat().getCountry());
        values.put("fullPhone", user.getPhoneFormat().getFull());
        values.put("mk", Base64Codec.encrypt(user.getPassword()));
        values.put("userId", user.getUserId());
        values.put("username", user.getUserName());
        values.put("lastName", user.getLastName());
        values.put("firstName", user.getFirstName());
        // A timestamp suffix is appended; for example, pic.png saved at 1700 ms is stored as
        // pic.png?&amp;1700. The stored string therefore differs from getAvatar() and changes on
        // every save.
        values.put("avatar", user.getAvatar() + "?&amp;" + System.currentTimeMillis());
        values.put("email", user.getEmail());
        values.put("deviceToken", user.getDeviceToken());
        values.put("fleetId", user.getFleetId());
        values.put("driverType", user.getDriverInfo().getDriverType());
        values.put("driverID", user.getDriverInfo().getDrvId());
        // Only the element at index 0 of the zone id list is stored, so that list needs at least
        // one element.
        values.put("zoneId", user.getDriverInfo().getZoneId().get(0));
        values.put("driverLicenseNumber", user.getDriverInfo().getDriverLicenseNumber());
        values.put("forceMeter", user.getDriverInfo().isForceMeter() ? 1 : 0);
        values.put("companyName", user.getDriverInfo().getCompany().getName());
        // With no WHERE clause, every existing row is overwritten. The insert runs only when the
        // table was empty, so repeated saves keep a single row.
        int rows = db.update("User", values, null, null);
        if (rows == 0) {
            db.insert("User", null, values);
        }
    }

    /**
     * Adds the same timestamp suffix as saveUser. It updates existing rows only, so nothing is
     * written when no user has been saved.
     */
    static void updateAvatar(SQLiteDatabase db, String avatar) {
        ContentValues values = new ContentValues();
        values.put("avatar", avatar + "?&amp;" + System.currentTimeMillis());
        db.update("User", values, null, null);
    }

    static String getUserId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT userId from User", null);
        String userId = null;
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }
        cursor.close();
        return userId;
    }

    static String getZoneId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT zoneId from User", null);
        // Defaults to an empty string when no row exists, whereas getUserId and getDriverType
        // default to null.
        String zoneId = "";
        if (cursor.moveToFirst()) {
            zoneId = cursor.getString(0);
        }
        cursor.close();
        return zoneId;
    }

    static String getDriverType(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT driverType from User", null);
        String driverType = null;
        if (cursor.moveToFirst()) {
            driverType = cursor.getString(0);
        }
        cursor.close();
        return driverType;
    }

    static synchronized String getFullPhone(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT fullPhone FROM User", null);
        String fullPhone = null;
        if (cursor.moveToFirst()) {
            fullPhone = cursor.getString(0);
        }
        cursor.close();
        return fullPhone;
    }

    static String getDeviceToken(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT deviceToken FROM User", null);
        String deviceToken = "";
        if (cursor.moveToFirst()) {
            deviceToken = cursor.getString(0);
        }
        cursor.close();
        return deviceToken;
    }

    /**
     * Updates existing rows only, so an empty table stays empty.
     */
    static void updateDeviceToken(SQLiteDatabase db, String deviceToken) {
        ContentValues values = new ContentValues();
        values.put("deviceToken", deviceToken);
        db.update("User", values, null, null);
    }
}
