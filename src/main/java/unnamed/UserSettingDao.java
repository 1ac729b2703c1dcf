/*
 * Keeps a settings record in the UserSetting table and per-fleet fare settings in FleetSetting,
 * both moved to and from a SyncState. loadUserSetting reads the first settings row and attaches
 * every fleet row. saveUserSetting writes the settings and then each fleet entry. getInbox and
 * updateInbox read and change the inbox counter column directly.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class UserSettingDao {

    /**
     * Returns null when UserSetting has no row; otherwise only the first row is read. Its fleet
     * list is never null, because loadFleetSettings returns an empty list for an empty table.
     */
    static SyncState loadUserSetting(SQLiteDatabase db) {
        SyncState user = null;

        Cursor cursor = db.rawQuery("SELECT * FROM UserSetting", null);
        if (cursor.moveToFirst()) {
            user = new SyncState();
            // user setting info
            user.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            user.setUserInfo(cursor.getInt(cursor.getColumnIndex("userInfo")));
            user.setInbox(cursor.getInt(cursor.getColumnIndex("inbox")));
            user.setOperation(cursor.getInt(cursor.getColumnIndex("operation")));
            user.setMaskedPhoneNumber(cursor.getInt(cursor.getColumnIndex("maskedPhoneNumber")));
            user.setFleetInfo(loadFleetSettings(db));
        }
        cursor.close();
        return user;
    }

    /**
     * Synchronized on the UserSettingDao class. Returns 0 when there is no settings row.
     */
    synchronized static int getInbox(SQLiteDatabase db) {
        int value = 0;
        Cursor c = db.rawQuery("SELECT inbox FROM UserSetting", null);
        if (!c.isClosed() && c.moveToFirst()) {
            value = c.getInt(0);
        }
        c.close();
        return value;
    }

    static void updateInbox(SQLiteDatabase db, boolean isAdd) {
        if (isAdd) {
            // Neither update has a row filter beyond the inbox test, so each one touches every
            // UserSetting row.
            db.execSQL("UPDATE UserSetting SET inbox = inbox+1");
        } else {
            // inbox>>0 shifts by zero bits, so the condition is simply inbox being nonzero, and a
            // count of 0 stays at 0 instead of becoming -1.
            db.execSQL("UPDATE UserSetting SET inbox = inbox-1 WHERE inbox>>0");
        }
    }

    static void saveUserSetting(SQLiteDatabase db, SyncState fareSetting) {
        ContentValues cv = new ContentValues();
        cv.put("userInfo", fareSetting.getUserInfo());
        cv.put("inbox", fareSetting.getInbox());
        cv.put("operation", fareSetting.getOperation());
        // The version column gets this fixed text on every save, whatever the SyncState holds.
        cv.put("version", "4.6.2801");
        cv.put("maskedPhoneNumber", fareSetting.getMaskedPhoneNumber());
        // With no where clause, every existing row receives these values; the insert below runs
        // only when the table is empty.
        boolean success = db.update("UserSetting", cv, null, null) != 0; // one or more row was updated
        if (!success) {// the user setting not exist
            db.insert("UserSetting", null, cv);
        }
        // Each fleet is matched by fleetId and updated, or inserted if new. Fleet rows missing
        // from the list, or all of them when there is no list, are left in the table.
        if (fareSetting.getFleetInfo() == null) {
            return;
        }
        for (FleetFare fleetFare : fareSetting.getFleetInfo()) {
            ContentValues value = new ContentValues();
            value.put("fleetId", fleetFare.getFleetId());
            value.put("fleetFare", fleetFare.getFleetFare());
            value.put("fleetInfo", fleetFare.getFleetInfo());
            value.put("fareNormal", fleetFare.getFareNormal());
            value.put("vehicleType", fleetFare.getVehicleType());
            value.put("fareFlat", fleetFare.getFareFlat());
            value.put("fareLocation", fleetFare.getFareLocation());

            boolean exist = db.update("FleetSetting", value, "fleetId=?",
                    new String[]{String.valueOf(fleetFare.getFleetId())}) != 0; //one or more row updated
            if (!exist) {
                db.insert("FleetSetting", null, value);
            }
        }
    }

    /**
     * Walks every row from first to last, one FleetFare per row. An empty table yields an empty
     * list, not null.
     */
    private static List<FleetFare> loadFleetSettings(SQLiteDatabase db) {
        List<FleetFare> table = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM FleetSetting", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FleetFare value = new FleetFare();
                value.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
                value.setFareFlat(cursor.getInt(cursor.getColumnIndex("fareFlat")));
                value.setFareLocation(cursor.getInt(cursor.getColumnIndex("fareLocation")));
                value.setFareNormal(cursor.getInt(cursor.getColumnIndex("fareNormal")));
                value.setFleetFare(cursor.getInt(cursor.getColumnIndex("fleetFare")));
                value.setFleetInfo(cursor.getInt(cursor.getColumnIndex("fleetInfo")));
                value.setVehicleType(cursor.getInt(cursor.getColumnIndex("vehicleType")));
                table.add(value);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return table;
    }
}
