/*
 * Reads and writes driver state kept in the Operation table and the per-vehicle-type feature flags
 * kept in the Vehicle table, as static helpers over a caller-supplied SQLiteDatabase. Every read
 * looks only at the first row returned, and every Operation update passes a null where clause, so
 * the code treats Operation as a single row. saveOperation, saveVehicleInfo, saveQueueState and
 * addRating insert that row when the update touched none, while setStatus, setJoinedQueue and
 * saveTime only update. Booleans are stored as "true"/"false" text and read back with
 * "true".equals, so null or other text reads as false. The flag lookups match Operation.V_TYPE or
 * a given type against Vehicle.ty.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.List;

/* package */ class OperationDao {
    /* package */ static DriverStatus loadOperation(SQLiteDatabase db) {
        // Stays null when Operation has no row, which addRating treats as having nothing to
        // update; the rating column holds the Gson JSON form of DriverStatus.Rating written by
        // saveOperation and addRating.
        DriverStatus driverStatus = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Operation", null);

        if (cursor.moveToFirst()) {
            driverStatus = new DriverStatus();
            driverStatus.setTimezone(cursor.getString(cursor.getColumnIndex("TIME_ZONE")));
            driverStatus.setLiked(cursor.getInt(cursor.getColumnIndex("LIKED")));
            driverStatus.setDisLiked(cursor.getInt(cursor.getColumnIndex("DISLIKED")));
            driverStatus.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
            Gson gson = new Gson();
            String rating = cursor.getString(cursor.getColumnIndex("rating"));
            // Gson returns null for a null string, so a row whose rating column was never written
            // yields a null Rating rather than failing.
            DriverStatus.Rating rt = gson.fromJson(rating, DriverStatus.Rating.class);
            driverStatus.setRating(rt);
        }

        cursor.close();
        return driverStatus;
    }

    /* package */ static int getStatus(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT STATUS FROM Operation", null);
        int status;
        // With no Operation row the status falls back to 2; each branch closes the cursor before
        // the value is returned.
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex("STATUS"));
            cursor.close();
        } else {
            cursor.close();
            status = 2;
        }
        return status;
    }

    /* package */ static void setStatus(SQLiteDatabase db, int status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        // Updates every Operation row but never inserts, so on an empty table nothing is written
        // and getStatus keeps returning 2.
        db.update("Operation", cv, null, null);
    }

    /* package */ static void replaceVehicles(SQLiteDatabase db, List<FeatureFlags> flags) {
        // The where clause "1" matches every row, so the old flag set is removed before the new
        // one goes in; a null or empty list leaves Vehicle empty.
        db.delete("Vehicle", "1", null);
        if (flags != null && !flags.isEmpty()) {
            for (FeatureFlags flag : flags) {
                ContentValues cv = new ContentValues();
                cv.put("ty", flag.getTy());
                // Each boolean is written as "true" or "false" text; the lookup methods below
                // compare against "true", so this spelling must stay in step with them.
                cv.put("hideDesRV", flag.isHideDesRV() ? "true" : "false");
                cv.put("carHailing", flag.isCh() ? "true" : "false");
                cv.put("hideDesOD", flag.isHideDesOD() ? "true" : "false");
                cv.put("etaBeforeAccept", flag.isEb() ? "true" : "false");
                cv.put("etaAfterAccept", flag.isEa() ? "true" : "false");
                cv.put("hp", flag.isHp() ? "true" : "false");
                db.insert("Vehicle", null, cv);
            }
        }

        // After the refresh, a V_TYPE no longer listed in Vehicle is blanked to "": with V_TYPE
        // "A" and a new list holding only "B", the second query finds no row and Operation.V_TYPE
        // becomes "". A null or empty V_TYPE is left as it is.
        String vehicleType = null;
        Cursor cursor = db.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            vehicleType = cursor.getString(0);
            if (!TextUtils.isEmpty(vehicleType)) {
                Cursor typeCursor = db.rawQuery("select * from Vehicle where ty= ?", new String[]{vehicleType});
                if (!typeCursor.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    cv.put("V_TYPE", "");
                    db.update("Operation", cv, null, null);
                }
                typeCursor.close();
            }
        }
        cursor.close();
    }

    /* package */ static boolean isHideDesRVForType(SQLiteDatabase db, String type) {
        // Returns false when no Vehicle row has this type or its value is not "true"; if a type
        // appears twice, only the first matching row counts.
        Cursor cursor = db.rawQuery("select hideDesRV from Vehicle where ty= ?", new String[]{type});
        boolean hideDesRV = false;
        if (cursor.moveToFirst()) {
            hideDesRV = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return hideDesRV;
    }

    /* package */ static boolean isEtaAfterAcceptForType(SQLiteDatabase db, String type) {
        // Same lookup as isHideDesRVForType, against the etaAfterAccept column.
        Cursor cursor = db.rawQuery("select etaAfterAccept from Vehicle where ty= ?", new String[]{type});
        boolean etaAfterAccept = false;
        if (cursor.moveToFirst()) {
            etaAfterAccept = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return etaAfterAccept;
    }

    /* package */ static boolean isEtaBeforeAcceptForType(SQLiteDatabase db, String type) {
        // Same lookup as isHideDesRVForType, against the etaBeforeAccept column.
        Cursor cursor = db.rawQuery("select etaBeforeAccept from Vehicle where ty= ?", new String[]{type});
        boolean etaBeforeAccept = false;
        if (cursor.moveToFirst()) {
            etaBeforeAccept = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return etaBeforeAccept;
    }

    /* package */ static boolean isHideDesODForType(SQLiteDatabase db, String type) {
        // Same lookup as isHideDesRVForType, against the hideDesOD column.
        Cursor cursor = db.rawQuery("select hideDesOD from Vehicle where ty= ?", new String[]{type});
        boolean hideDesOD = false;
        if (cursor.moveToFirst()) {
            hideDesOD = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return hideDesOD;
    }

    /* package */ static boolean isHp(SQLiteDatabase db) {
        // Resolves the type from Operation.V_TYPE instead of taking it as an argument; with no
        // Operation row or a null V_TYPE it returns false without querying Vehicle.
        String type = null;
        Cursor c = db.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (c.moveToFirst()) {
            type = c.getString(0);
        }
        c.close();

        if (type == null) {
            return false;
        }
        // An empty V_TYPE, as left by replaceVehicles, still reaches this query and matches only a
        // Vehicle row whose ty is empty.
        Cursor cursor = db.rawQuery("select hp from Vehicle where ty= ?", new String[]{type});
        boolean hp = false;
        if (cursor.moveToFirst()) {
            hp = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return hp;
    }

    /* package */ static void recordFeedback(SQLiteDatabase db, boolean like) {
        // The increment happens in SQL on every Operation row; with no row nothing changes, and a
        // NULL count stays NULL because NULL + 1 is NULL in SQLite.
        if (like) {
            db.execSQL("UPDATE Operation SET LIKED = LIKED +1 ");
        } else {
            db.execSQL("UPDATE Operation SET DISLIKED = DISLIKED +1 ");
        }
    }

    /* package */ static void addRating(SQLiteDatabase db, int ratingValue) {
        // loadOperation returns null when Operation is empty, which is treated as having no
        // rating.
        DriverStatus driverStatus = OperationDao.loadOperation(db);
        // Nothing is written when there is no row or no stored rating, so a first rating is never
        // created here.
        DriverStatus.Rating rating = driverStatus == null ? null : driverStatus.getRating();
        if (rating != null) {
            // Adds the score to the running total and counts one more rating: stars 40 and times
            // 10 with ratingValue 5 become 45 and 11.
            int stars = rating.getStars();
            stars += ratingValue;
            rating.setStars(stars);
            int times = rating.getTimes();
            times++;
            rating.setTimes(times);

            ContentValues cv = new ContentValues();
            // Only the rating column is rewritten, as fresh JSON of the updated object; the other
            // Operation columns are untouched.
            cv.put("rating", new Gson().toJson(rating));
            int rows = db.update("Operation", cv, null, null);
            if (rows == 0) {
                db.insert("Operation", null, cv);
            }
        }
    }

    /* package */ static VehicleInfo loadVehicleInfo(SQLiteDatabase db) {
        // Null when Operation has no row; the vehicle columns read here are the ones written by
        // vehicleInfoToValues.
        VehicleInfo vehicleInfo = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Operation", null);

        if (cursor.moveToFirst()) {
            vehicleInfo = new VehicleInfo();
            vehicleInfo.setVehicleId(cursor.getString(cursor.getColumnIndex("V_VEHICLE_ID")));
            vehicleInfo.setType(cursor.getString(cursor.getColumnIndex("V_TYPE")));
            vehicleInfo.setPlateNumber(cursor.getString(cursor.getColumnIndex("V_PLATE_NUMBER")));
            vehicleInfo.setVhcId(cursor.getString(cursor.getColumnIndex("V_VEHICLE_NUMBER")));
            // Only the exact text "true" gives a hardware-metered vehicle; null or any other text
            // gives false.
            vehicleInfo.setHwMetered("true".equals(cursor.getString(cursor.getColumnIndex("V_HW_METER"))));
        }

        cursor.close();
        return vehicleInfo;
    }

    /* package */ static boolean isCarHailing(SQLiteDatabase db) {
        // Same two-step lookup as isHp, reading the carHailing flag for the current vehicle type.
        String type = null;
        Cursor c = db.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (c.moveToFirst()) {
            type = c.getString(0);
        }
        c.close();

        if (type == null) {
            return false;
        }
        Cursor cursor = db.rawQuery("select carHailing from Vehicle where ty= ?", new String[]{type});
        boolean carHailing = false;
        if (cursor.moveToFirst()) {
            carHailing = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return carHailing;
    }

    /**
     * Returns the active plate number when its vehicle type is still listed in the Vehicle table
     * or there are started-trip bookings; otherwise null.
     */
    /* package */
    static String getActivePlateNumber(SQLiteDatabase db) {
        String activePlateNo = null;
        boolean onTheWay = false;
        Cursor cursor = db.rawQuery("SELECT V_PLATE_NUMBER,V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            activePlateNo = cursor.getString(0);
            String type = cursor.getString(1);
            // A null or empty V_TYPE skips both checks below, so the result is null even when
            // started-trip bookings exist.
            if (!TextUtils.isEmpty(type)) {
                Cursor typeCursor = db.rawQuery("select * from Vehicle where ty= ?", new String[]{type});
                // The || short-circuits, so BookDao.getStartTripBooks is queried only when the
                // type has no Vehicle row.
                if (typeCursor.moveToFirst() || !BookDao.getStartTripBooks(db).isEmpty()) {
                    onTheWay = true;
                }
                typeCursor.close();
            }
            cursor.close();
            return onTheWay ? activePlateNo : null;
        } else {
            cursor.close();
            return null;
        }

    }

    /* package */ static Shift loadShift(SQLiteDatabase db) {
        // Null when Operation has no row; s_full comes back as the 1 or 0 that saveOperation
        // stores from isFull.
        Shift shift = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Operation", null);
        if (cursor.moveToFirst()) {
            shift = new Shift();
            shift.setShiftId(cursor.getString(cursor.getColumnIndex("s_shiftId")));
            shift.setName(cursor.getString(cursor.getColumnIndex("s_name")));
            shift.setFull(cursor.getInt(cursor.getColumnIndex("s_full")));
            shift.setMon(cursor.getString(cursor.getColumnIndex("s_Mon")));
            shift.setTue(cursor.getString(cursor.getColumnIndex("s_Tue")));
            shift.setWed(cursor.getString(cursor.getColumnIndex("s_Wed")));
            shift.setThu(cursor.getString(cursor.getColumnIndex("s_Thu")));
            shift.setFri(cursor.getString(cursor.getColumnIndex("s_Fri")));
            shift.setSat(cursor.getString(cursor.getColumnIndex("s_Sat")));
            shift.setSun(cursor.getString(cursor.getColumnIndex("s_Sun")));
        }
        cursor.close();
        return shift;
    }

    /* package */ static void saveOperation(SQLiteDatabase db, DriverStatus driverStatus) {
        ContentValues cv = new ContentValues();
        // LIKED, DISLIKED and rating are put only when present, so on update the stored values for
        // absent fields are kept; TIME_ZONE and STATUS are always written, null included.
        if (driverStatus.getLiked() != null) {
            cv.put("LIKED", driverStatus.getLiked());
        }
        if (driverStatus.getDisLiked() != null) {
            cv.put("DISLIKED", driverStatus.getDisLiked());
        }
        cv.put("TIME_ZONE", driverStatus.getTimezone());
        cv.put("STATUS", driverStatus.getStatus());
        if (driverStatus.getRating() != null) {
            cv.put("rating", new Gson().toJson(driverStatus.getRating()));
        }
        // vehicleInfoToValues calls getters on the vehicle directly, so driverStatus.getVehicle()
        // must not be null here.
        cv = vehicleInfoToValues(driverStatus.getVehicle(), cv);

        final Shift shift = driverStatus.getShift();
        // Without a shift the s_ columns are not put, so an update keeps their stored values.
        if (shift != null) {
            cv.put("s_shiftId", shift.getShiftId());
            cv.put("s_name", shift.getName());
            cv.put("s_full", shift.isFull() ? 1 : 0);
            cv.put("s_Mon", shift.getMon());
            cv.put("s_Tue", shift.getTue());
            cv.put("s_Wed", shift.getWed());
            cv.put("s_Thu", shift.getThu());
            cv.put("s_Fri", shift.getFri());
            cv.put("s_Sat", shift.getSat());
            cv.put("s_Sun", shift.getSun());
        }

        final List<Booking> currentBook = driverStatus.getCurrentBook();
        if (currentBook != null && !currentBook.isEmpty()) {
            // Bookings with an empty or "0" id and bookings with status 1 are dropped; each other
            // booking goes to BookDao.saveBook. With no scheduler given, fromIterable runs on the
            // calling thread, so the bookings are saved before the Operation row below.
            Observable.fromIterable(currentBook)
                    .filter(book -> {
                        if (!TextUtils.isEmpty(book.getBookId()) && !"0".equals(book.getBookId())) {
                            return book.getStatus() != 1;
                        }
                        return false;
                    })
                    .forEach(book -> {
                        BookDao.saveBook(db, book);
                    });
        }

        // The insert runs only when no row existed to update, which keeps Operation at one row.
        int rows = db.update("Operation", cv, null, null);
        if (rows == 0) {
            db.insert("Operation", null, cv);
        }
    }

    /* package */ static void saveVehicleInfo(SQLiteDatabase db, VehicleInfo vehicleInfo) {
        // Writes only the five vehicle columns, with the same update-or-insert step as
        // saveOperation; vehicleInfo must not be null.
        ContentValues cv = new ContentValues();
        cv = vehicleInfoToValues(vehicleInfo, cv);
        int rows = db.update("Operation", cv, null, null);
        if (rows == 0) {
            db.insert("Operation", null, cv);
        }
    }

    /* package */ static String getQueueId(SQLiteDatabase db) {
        String queueId;
        // Null both when Operation has no row and when the queueId column is NULL.
        Cursor cursor = db.rawQuery("SELECT queueId FROM Operation", null);
        if (cursor.moveToFirst()) {
            queueId = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
            queueId = null;
        }
        return queueId;
    }

    /* package */ static boolean isJoinedQueue(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT joined_queue FROM Operation", null);
        boolean joinedQueue = false;
        if (cursor.moveToFirst()) {
            // Compares with the "true" text written by setJoinedQueue and saveQueueState.
            joinedQueue = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return joinedQueue;
    }

    /* package */ static void setJoinedQueue(SQLiteDatabase db, boolean joinedQueue) {
        ContentValues cv = new ContentValues();
        cv.put("joined_queue", joinedQueue ? "true" : "false");
        // Update only, so with no Operation row the flag is not stored and isJoinedQueue returns
        // false.
        db.update("Operation", cv, null, null);
    }

    /* package */ static long getElapsedTime(SQLiteDatabase db) {
        long elapsedTime = 0;
        Cursor cursor = db.rawQuery("SELECT time,time_update_duration FROM Operation", null);
        if (cursor.moveToFirst()) {
            // Elapsed time is time_update_duration minus time, computed only when time is
            // positive: time 1000 and time_update_duration 4000 give 3000, while time 0 returns 0.
            if (cursor.getLong(0) > 0) {
                long oldTime = cursor.getLong(0);
                long updateTime = cursor.getLong(1);
                elapsedTime = updateTime - oldTime;
            }
        }
        cursor.close();
        return elapsedTime;
    }

    /* package */ static void saveTime(SQLiteDatabase db,
                            long oldTime, long updateTime) {
        ContentValues cv = new ContentValues();
        cv.put("time", oldTime);
        cv.put("time_update_duration", updateTime);
        // Update only; with no Operation row nothing is stored and getElapsedTime returns 0.
        db.update("Operation", cv, null, null);
    }

    /* package */ static String getPosition(SQLiteDatabase db) {
        String position;
        Cursor cursor = db.rawQuery("SELECT position FROM Operation", null);
        if (cursor.moveToFirst()) {
            position = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
            position = null;
        }
        return position;
    }

    /* package */ static void saveQueueState(SQLiteDatabase db,
                               boolean joinedQueue, String queueId, String position) {
        // Writes all three queue fields together and inserts the row when none exists, unlike
        // setJoinedQueue which only updates.
        ContentValues cv = new ContentValues();
        cv.put("position", position);
        cv.put("queueId", queueId);
        cv.put("joined_queue", joinedQueue ? "true" : "false");
        int rows = db.update("Operation", cv, null, null);
        if (rows == 0) {
            db.insert("Operation", null, cv);
        }
    }
    @NonNull
    private static ContentValues vehicleInfoToValues(VehicleInfo vehicleInfo, ContentValues cv) {
        // Fills the caller's ContentValues in place and returns that same object, so saveOperation
        // can add the vehicle columns to values it has already built.
        cv.put("V_VEHICLE_ID", vehicleInfo.getVehicleId());
        cv.put("V_TYPE", vehicleInfo.getType());
        cv.put("V_PLATE_NUMBER", vehicleInfo.getPlateNumber());
        cv.put("V_VEHICLE_NUMBER", vehicleInfo.getVhcId());
        cv.put("V_HW_METER", vehicleInfo.isHwMetered() ? "true" : "false");
        return cv;
    }
}
