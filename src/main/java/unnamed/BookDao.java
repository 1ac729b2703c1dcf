/*
 * Stores taxi bookings, chat messages and GPS track points in SQLite and turns rows back into
 * Booking, ChatMessage and TripRouteInfo objects. Every method is static and works on a database
 * the caller has already opened. Bookings are written through toContentValues and read through
 * fromCursor, so the two must list the same columns. The flag isStartTrip is kept as the text
 * "true", and every start-trip query matches that text. upsertBook writes the current
 * elapsed-realtime clock into time_update_duration, and getDurationSinceUpdate later reads that
 * value back. Track points are only inserted when the same coordinate pair is not already stored,
 * and the getTrack methods sum the distances between them.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.maps.model.LatLng;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * None of these methods opens, closes or begins a transaction on the database, so grouping several
 * calls into one atomic step is up to the caller.
 */
class BookDao {

    /**
     * Both columns change in one update, so a row never holds the new status with the old canceled
     * value. hasCanceledStartTrip later looks for canceled = 1.
     */
    static void updateStatusAndCanceled(SQLiteDatabase db, String bookId, int status, int canceled) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("canceled", canceled);

        db.update("Book", cv, "bookId=?", new String[]{bookId});
    }

    /**
     * Returns an empty list, not null, when no row has isStartTrip set to "true". Each row is
     * mapped by fromCursor, so the query has to project all columns.
     */
    static List<Booking> getStartTripBooks(SQLiteDatabase db) {
        List<Booking> books = new ArrayList<>();
        Cursor cursor = db.query("Book", null, "isStartTrip=?", new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Booking book = fromCursor(cursor);
                books.add(book);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return books;
    }


    /**
     * Reads only the first matching row and returns null when there is none. The getters use
     * positions 0 to 7 in the order of the projection array, so reordering that array means
     * shifting the getters too.
     */
    static Booking getStartTripBook(SQLiteDatabase db) {
        Booking book = null;
        Cursor cursor = db.query("Book", new String[]{"bookId", "status", "h_address", "h_lng", "h_lat",
                        "h_zip_code", "distance", "h_city"},
                "isStartTrip=?", new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()) {
            book = new Booking();
            book.setBookId(cursor.getString(0));
            book.setStatus(cursor.getInt(1));

            if (!TextUtils.isEmpty(cursor.getString(2))) {
                PlaceAddress startTripLocation = new PlaceAddress();
                startTripLocation.setAddress(cursor.getString(2));
                // The geo array is [lng, lat], the same order toContentValues uses when it reads
                // getGeo.
                startTripLocation.setGeo(new double[]{cursor.getDouble(3), cursor.getDouble(4)});
                startTripLocation.setZipCode(cursor.getString(5));
                startTripLocation.setDistanceTour(cursor.getDouble(6));
                startTripLocation.setCity(cursor.getString(7));

                // The start-trip location from the h_* columns goes into the destination slot of
                // the returned booking, whereas fromCursor builds the destination from the d_*
                // columns.
                book.setDestination(startTripLocation);
            }
        }

        cursor.close();
        return book;
    }

    static void deleteBook(SQLiteDatabase db, String bookId) {
        db.delete("Book", "bookId=?", new String[]{bookId});
        // The static map is null-checked and matched only on its "bookId" entry. The reset happens
        // after the delete, whether or not a row matched.
        if (PickUpFragment.pressArriveTime != null && bookId.equals(PickUpFragment.pressArriveTime.get("bookId"))) {
            PickUpFragment.pressArriveTime.put("time", "0");
        }
    }

    /**
     * Returns the vehicleType of the first start-trip row, or null when there is none. The cursor
     * is closed on both paths.
     */
    static String getStartTripVehicleType(SQLiteDatabase db) {
        Cursor cursor = db.query("Book", new String[]{"vehicleType"}, "isStartTrip=?", new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()) {
            String vt = cursor.getString(0);
            cursor.close();
            return vt;
        }

        cursor.close();
        return null;
    }

    /**
     * Returns time_update_duration minus duration when a row exists and its duration is positive.
     * For example, duration 1000 and time_update_duration 5000 give 4000. A missing row, or a
     * duration of 0 or less, gives 0.
     */
    static long getDurationSinceUpdate(SQLiteDatabase db, String bookId) {
        long duration = 0;
        Cursor cursor = db.query("Book", new String[]{"duration", "time_update_duration"}, "bookId=?", new String[]{bookId}, null, null, null);
        if (cursor.moveToFirst() && cursor.getLong(0) > 0) {
            duration = cursor.getLong(1) - cursor.getLong(0);
        }
        cursor.close();
        return duration;
    }

    /**
     * A missing row gives 0, the same as a stored duration of 0.
     */
    static long getDuration(SQLiteDatabase db, String bookId) {
        long duration = 0;
        Cursor cursor = db.query("Book", new String[]{"duration"}, "bookId=?", new String[]{bookId}, null, null, null);
        if (cursor.moveToFirst()) {
            duration = cursor.getLong(0);
        }

        cursor.close();
        return duration;
    }

    /**
     * A missing row gives 0, so a caller cannot tell it apart from a stored 0.
     */
    static long getArrived(SQLiteDatabase db, String bookId) {
        long arrived = 0;
        Cursor cursor = db.query("Book", new String[]{"arrived"}, "bookId=?", new String[]{bookId}, null, null, null);
        if (cursor.moveToFirst()) {
            arrived = cursor.getLong(0);
        }

        cursor.close();
        return arrived;
    }

    static void setArrived(SQLiteDatabase db, String bookId, long arrived) {
        ContentValues cv = new ContentValues();
        cv.put("arrived", arrived);

        db.update("Book", cv, "bookId=?", new String[]{bookId});
    }

    /**
     * A null or empty id returns null before any query runs. The query selects every column
     * because fromCursor looks up each one by name.
     */
    static Booking getBook(SQLiteDatabase db, String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }

        Booking book = null;
        Cursor cursor = db.query("Book", null, "bookId=?", new String[]{bookId}, null, null, null);
        if (cursor.moveToFirst()) {
            book = fromCursor(cursor);
        }

        cursor.close();
        return book;
    }

    static double getTip(SQLiteDatabase db, String bookId) {
        double tip = 0;
        Cursor cursor = db.query("Book", new String[]{"tip"}, "bookId=?", new String[]{bookId}, null, null, null);
        if (cursor.moveToFirst()) {
            // The column is read as a double, so a stored tip of 2.5 comes back as 2.5.
            tip = cursor.getDouble(0);
        }

        cursor.close();
        return tip;
    }

    /**
     * Keeps rows that are started trips or have status 1, deletes the rest, then upserts each
     * incoming book. A kept row with the same id is therefore overwritten, not duplicated. For
     * example, with stored A (started), B (status 1) and C (status 2), only C is deleted, and an
     * incoming C and D are inserted.
     */
    static void replaceBooks(SQLiteDatabase db, List<Booking> books) {
        db.delete("Book", "isStartTrip!=? and status!=?", new String[]{"true", "1"});

        for (Booking book : books) {
            upsertBook(db, book);
        }
    }

    static List<Booking> getBooksPage(SQLiteDatabase db, int offset, int count) {
        List<Booking> books = new ArrayList<>();
        // Grouping by bookId returns one row per id. SQLite reads the limit "offset,count" as skip
        // then take, so offset 20 with count 10 gives "20,10" and returns rows 21 to 30 in
        // pickUpTime order.
        Cursor cursor = db.query("Book", null, null, null, "bookId", null, "pickUpTime", "" + offset + "," + count);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Booking book = fromCursor(cursor);
                books.add(book);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return books;
    }

    /**
     * True as soon as any row's isStartTrip text differs from "true"; only the first row is
     * checked.
     */
    static boolean hasNonStartTripBooks(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.query("Book", null, "isStartTrip!=?", new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()) {
            result = true;
        }

        cursor.close();
        return result;
    }

    /**
     * Projects just bookId, because only the presence of a row matters.
     */
    static boolean existsBook(SQLiteDatabase db, String bookId) {
        boolean exist = false;
        Cursor cursor = db.query("Book", new String[]{"bookId"}, "bookId=?", new String[]{bookId}, null, null, null);
        if (cursor.moveToFirst()) {
            exist = true;
        }

        cursor.close();
        return exist;
    }

    /**
     * Delegates to upsertBook, so the booking is inserted when no row has its id and is stamped
     * with the current elapsed-realtime clock.
     */
    static void saveBook(SQLiteDatabase db, Booking book) {
        upsertBook(db, book);
    }

    /**
     * Nothing is written when the destination is null or its address is empty. Otherwise getGeo
     * must be non-null and hold at least two entries. The distance and city columns are left
     * untouched here.
     */
    static void updateDestination(SQLiteDatabase db, String bookId, PlaceAddress destination) {
        ContentValues cv = new ContentValues();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            cv.put("d_address", destination.getAddress());
            cv.put("d_lng", destination.getGeo()[0]);
            cv.put("d_lat", destination.getGeo()[1]);
            cv.put("d_zip_code", destination.getZipCode());
            db.update("Book", cv, "bookId=?", new String[]{bookId});
        }
    }

    /**
     * Keyed on the start-trip flag, not on an id, so every row flagged "true" gets these h_*
     * values. getStartTripBook reads them back.
     */
    static void updateStartTripLocation(SQLiteDatabase db, PlaceAddress startTripLocation) {
        ContentValues cv = new ContentValues();
        if (startTripLocation != null && !TextUtils.isEmpty(startTripLocation.getAddress())) {
            cv.put("h_address", startTripLocation.getAddress());
            cv.put("h_lng", startTripLocation.getGeo()[0]);
            cv.put("h_lat", startTripLocation.getGeo()[1]);
            cv.put("h_zip_code", startTripLocation.getZipCode());
            cv.put("distance", startTripLocation.getDistanceTour());
            cv.put("h_city", startTripLocation.getCity());
            db.update("Book", cv, "isStartTrip=?", new String[]{"true"});
        }
    }

    /**
     * Unlike upsertBook, this neither stamps time_update_duration nor inserts a row when no id
     * matches.
     */
    static void updateBook(SQLiteDatabase db, Booking book) {
        db.update("Book", toContentValues(book), "bookId=?", new String[]{book.getBookId()});
    }

    static void setShowNavigate(SQLiteDatabase db, boolean isShowNavigate, String bookId) {
        ContentValues cv = new ContentValues();
        // The Boolean is stored as 1 or 0, which fromCursor reads back with getInt > 0.
        cv.put("isShowNavigate", isShowNavigate);

        db.update("Book", cv, "bookId=?", new String[]{bookId});
    }

    static void setStartTrip(SQLiteDatabase db, String bookId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // The flag is stored as the text "true", not as a Boolean, because every start-trip query
        // compares against that text.
        cv.put("isStartTrip", "true");
        db.update("Book", cv, "bookId=?", new String[]{bookId});
    }

    static void updateStatus(SQLiteDatabase db, String bookId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);

        db.update("Book", cv, "bookId=?", new String[]{bookId});
    }

    /**
     * Stored as the text "true" or "false", to match the "true".equals check in fromCursor.
     */
    static void setIsArrived(SQLiteDatabase db, String bookId, boolean isArrived) {
        ContentValues cv = new ContentValues();
        cv.put("isArrived", String.valueOf(isArrived));

        db.update("Book", cv, "bookId=?", new String[]{bookId});
    }

    /**
     * Matches started trips whose canceled column equals 1, the value updateStatusAndCanceled
     * writes.
     */
    static boolean hasCanceledStartTrip(SQLiteDatabase db) {
        Cursor cursor = db.query("Book", null, "isStartTrip=? AND canceled=?",
                new String[]{"true", "1"}, null, null, null);
        boolean isCanceledBooking = cursor.moveToFirst();
        cursor.close();
        return isCanceledBooking;
    }

    /**
     * Matches started trips whose status is 3 or 4 and whose dispatchRideSharing is 0.
     * toContentValues stores that flag as 1 or 0.
     */
    static boolean hasPendingRideSharing(SQLiteDatabase db) {
        Cursor cursor = db.query("Book", null, "isStartTrip=? AND (status=? OR status=?) AND dispatchRideSharing=?",
                new String[]{"true", String.valueOf(3), String.valueOf(4), "0"},
                null, null, null);
        boolean hasPending = cursor.moveToFirst();
        cursor.close();

        return hasPending;
    }

    /**
     * The caller supplies both values. getDurationSinceUpdate subtracts duration from
     * time_update_duration.
     */
    static void updateDuration(SQLiteDatabase db, long duration, long time_update_duration, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("duration", duration);
        cv.put("time_update_duration", time_update_duration);

        db.update("Book", cv, "bookId=?", new String[]{bookId});
    }

    /**
     * Tries an update first and inserts only when no row matched, so a bookId never gets a second
     * row through this path. The elapsed-realtime stamp counts from device boot, so a value saved
     * before a reboot is not comparable with later ones.
     */
    private static void upsertBook(SQLiteDatabase db, Booking book) {
        ContentValues cv = toContentValues(book);
        cv.put("time_update_duration", SystemClock.elapsedRealtime());

        if (db.update("Book", cv, "bookId=?", new String[]{book.getBookId()}) == 0) {
            db.insert("Book", null, cv);
        }
    }

    /**
     * book.getPickup() must be non-null, because its address is read outside the try block. Geo
     * arrays are read as [lng, lat].
     */
    private static ContentValues toContentValues(Booking book) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", book.getBookId());
        cv.put("fleetId", book.getFleetId());
        cv.put("psgFleetId", book.getPsgFleetId());
        cv.put("pickUpTime", book.getPickUpTime());
        cv.put("additional_services", ServiceConverter.get(book.getServices()));
        cv.put("service_active", book.isServiceActive() ? 1 : 0);
        cv.put("note", book.getNote());
        cv.put("promoValue", book.getPromoValue());
        cv.put("offerInterval", book.getOfferInterval());
        cv.put("psgName", book.getPsgName());
        cv.put("psgPhone", book.getPsgPhone());
        cv.put("psgUserId", book.getPsgUserId());
        cv.put("psgAvatar", book.getPsgAvatar());
        cv.put("vehicleType", book.getVehicleType());
        cv.put("status", book.getStatus());
        cv.put("duration", book.getDuration());
        cv.put("arrived", book.getArrived());
        cv.put("bookFrom", book.getBookFrom());
        cv.put("flightNumber", book.getFlightNumber());
        cv.put("airline", book.getAirline());
        cv.put("hourly", book.getHourly());
        cv.put("packageRateName", book.getPackageRateName());
        cv.put("currencyISO", book.getCurrencyISO());
        cv.put("ident", book.getIdent());
        cv.put("estimate", book.getEstimate());
        cv.put("isShowNavigate", book.isShowNavigate());
        cv.put("shareLocation", book.isShareLocation());
        cv.put("shareTimeout", book.isShareTimeout());

        // Share coordinates are added only when geo is non-null. On an update, a key left out of
        // the values keeps whatever the column already held.
        if (book.getGeo() != null) {
            cv.put("shareLocationLat", book.getGeo()[1]);
            cv.put("shareLocationLng", book.getGeo()[0]);
        }

        cv.put("etaDistance", book.getDistance());
        cv.put("type", book.getType());
        cv.put("typeMode", book.getTypeMode());
        cv.put("pricingType", book.getPricingType());
        cv.put("tip", book.getTip());
        // These four flags are stored as "true" or "false" text, while service_active,
        // dispatchRideSharing and the Boolean puts are stored as 1 or 0. Any query on them must
        // use the matching form.
        cv.put("isStartTrip", book.isStartTrip() + "");
        cv.put("reservation", book.isReservation() + "");
        cv.put("isAssignedJob", book.isAssignedJob() + "");
        cv.put("isArrived", book.isArrived() + "");
        cv.put("canceled", book.getCanceled());
        cv.put("rank", book.getRank());
        cv.put("dispatchRideSharing", book.isDispatchRideSharing() ? 1 : 0);

        cv.put("basicFare", book.getFare());
        cv.put("departuretime", book.getDepartureTime());
        cv.put("arrivaltime", book.getArrivalTime());

        // With a null list the key is left out, so an update keeps the extraDestination already
        // stored.
        if (book.getExtraDestination() != null) {
            cv.put("extraDestination", PlaceAddress.to(book.getExtraDestination()));
        }

        PlaceAddress pickUp = book.getPickup();
        cv.put("p_address", pickUp.getAddress());
        // If getGeo is null or too short, the exception is swallowed after the timezone and zip
        // code are already set. The pickup coordinates are then simply missing from the values.
        try {
            cv.put("p_timezone", pickUp.getTimezone());
            cv.put("p_zip_code", pickUp.getZipCode());
            cv.put("p_lng", pickUp.getGeo()[0]);
            cv.put("p_lat", pickUp.getGeo()[1]);
        } catch (Exception ignored) {
        }

        PlaceAddress destination = book.getDestination();
        // The destination is written only when its address is non-empty. Otherwise an update keeps
        // the old d_* columns.
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            cv.put("d_address", destination.getAddress());
            cv.put("d_zip_code", destination.getZipCode());
            try {
                cv.put("d_lng", destination.getGeo()[0]);
                cv.put("d_lat", destination.getGeo()[1]);
            } catch (Exception ignored) {
            }
        }

        return cv;
    }

    /**
     * Every column is found by name, so the cursor must include all of them; callers query with a
     * null projection. The row is read where the cursor currently stands, and the cursor is not
     * moved.
     */
    private static Booking fromCursor(Cursor cursor) {
        Booking book = new Booking();
        book.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
        book.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
        book.setPsgFleetId(cursor.getString(cursor.getColumnIndex("psgFleetId")));
        book.setPickUpTime(cursor.getString(cursor.getColumnIndex("pickUpTime")));
        book.setServices(ServiceConverter.get(cursor.getString(cursor.getColumnIndex("additional_services"))));
        book.setServiceActive(cursor.getInt(cursor.getColumnIndex("service_active")) > 0);
        book.setNote(cursor.getString(cursor.getColumnIndex("note")));
        book.setPromoValue(cursor.getString(cursor.getColumnIndex("promoValue")));
        book.setOfferInterval(cursor.getString(cursor.getColumnIndex("offerInterval")));
        book.setPsgName(cursor.getString(cursor.getColumnIndex("psgName")));
        book.setPsgPhone(cursor.getString(cursor.getColumnIndex("psgPhone")));
        book.setPsgUserId(cursor.getString(cursor.getColumnIndex("psgUserId")));
        book.setPsgAvatar(cursor.getString(cursor.getColumnIndex("psgAvatar")));
        book.setVehicleType(cursor.getString(cursor.getColumnIndex("vehicleType")));
        book.setBookFrom(cursor.getString(cursor.getColumnIndex("bookFrom")));
        book.setFlightNumber(cursor.getString(cursor.getColumnIndex("flightNumber")));
        book.setAirline(cursor.getString(cursor.getColumnIndex("airline")));
        book.setPackageRateName(cursor.getString(cursor.getColumnIndex("packageRateName")));
        book.setCurrencyISO(cursor.getString(cursor.getColumnIndex("currencyISO")));
        book.setIdent(cursor.getString(cursor.getColumnIndex("ident")));
        // The column holds the text that toContentValues or updateExtraDestination wrote through
        // PlaceAddress.to.
        book.setExtraDestination(PlaceAddress.getList(cursor.getString(cursor.getColumnIndex("extraDestination"))));

        book.setHourly(cursor.getInt(cursor.getColumnIndex("hourly")));
        book.setType(cursor.getInt(cursor.getColumnIndex("type")));
        book.setTypeMode(cursor.getInt(cursor.getColumnIndex("typeMode")));
        book.setPricingType(cursor.getInt(cursor.getColumnIndex("pricingType")));

        book.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        // Duration and arrived are read as long, matching the long values they are saved from.
        book.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        book.setArrived(cursor.getLong(cursor.getColumnIndex("arrived")));
        book.setCanceled(cursor.getInt(cursor.getColumnIndex("canceled")));
        book.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
        book.setDispatchRideSharing(cursor.getInt(cursor.getColumnIndex("dispatchRideSharing")) > 0);

        book.setDepartureTime(cursor.getLong(cursor.getColumnIndex("departuretime")));
        book.setArrivalTime(cursor.getLong(cursor.getColumnIndex("arrivaltime")));

        book.setTip(cursor.getDouble(cursor.getColumnIndex("tip")));
        book.setFare(cursor.getDouble(cursor.getColumnIndex("basicFare")));
        book.setEstimate(cursor.getDouble(cursor.getColumnIndex("estimate")));
        book.setShowNavigate(cursor.getInt(cursor.getColumnIndex("isShowNavigate")) > 0);

        book.setShareLocation(cursor.getInt(cursor.getColumnIndex("shareLocation")) > 0);
        book.setShareTimeout(cursor.getInt(cursor.getColumnIndex("shareTimeout")) > 0);
        book.setDistance(cursor.getDouble(cursor.getColumnIndex("etaDistance")));

        // Geo is always set, even when the share columns were never written, in the [lng, lat]
        // order used by toContentValues.
        double lng = cursor.getDouble(cursor.getColumnIndex("shareLocationLng"));
        double lat = cursor.getDouble(cursor.getColumnIndex("shareLocationLat"));
        book.setGeo(new double[]{lng, lat});

        // Only the exact text "true" counts as set. Any other value, including null, gives false.
        book.setIsStartTrip("true".equals(cursor.getString(cursor.getColumnIndex("isStartTrip"))));

        book.setIsReservation("true".equals(cursor.getString(cursor.getColumnIndex("reservation"))));
        book.setAssignedJob("true".equals(cursor.getString(cursor.getColumnIndex("isAssignedJob"))));

        book.setIsArrived("true".equals(cursor.getString(cursor.getColumnIndex("isArrived"))));

        // The pickup is always built, even from empty columns, so getPickup on a loaded booking is
        // never null.
        PlaceAddress pickup = new PlaceAddress();
        pickup.setAddress(cursor.getString(cursor.getColumnIndex("p_address")));
        pickup.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex("p_lng")), cursor.getDouble(cursor.getColumnIndex("p_lat"))});
        pickup.setZipCode(cursor.getString(cursor.getColumnIndex("p_zip_code")));
        pickup.setTimezone(cursor.getString(cursor.getColumnIndex("p_timezone")));
        book.setPickup(pickup);

        // The destination exists only when d_address is non-empty. Its distance comes from the
        // column that updateStartTripLocation writes, and the city is not read.
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("d_address")))) {
            PlaceAddress destination = new PlaceAddress();
            destination.setAddress(cursor.getString(cursor.getColumnIndex("d_address")));
            destination.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex("d_lng")), cursor.getDouble(cursor.getColumnIndex("d_lat"))});
            destination.setZipCode(cursor.getString(cursor.getColumnIndex("d_zip_code")));
            destination.setDistanceTour(cursor.getDouble(cursor.getColumnIndex("distance")));

            book.setDestination(destination);
        }

        return book;
    }

    /**
     * Removes every started-trip booking row, but not its track points or messages;
     * deleteBookTracks handles those.
     */
    static void clearStartTripBooks(SQLiteDatabase db) {
        db.delete("Book", "isStartTrip=?", new String[]{"true"});
    }

    /**
     * Clears LocationTrack rows and chat messages for the id. LocationTrackOTW rows and the Book
     * row stay.
     */
    static void deleteBookTracks(SQLiteDatabase db, String bookId) {
        db.delete("LocationTrack", "trackingBookId=?", new String[]{bookId});
        db.delete("Message", "bookId=?", new String[]{bookId});
    }

    /**
     * Returns true when a point was inserted and false when the same coordinate pair already
     * exists. The count is not filtered by book, so a pair stored for any booking blocks the
     * insert.
     */
    static boolean insertLocationTrack(SQLiteDatabase db, double latitude, double longitude, String bookId) {
        // The doubles are joined into the SQL text as Java number strings, and the WHERE clause
        // needs exact equality to find a duplicate.
        String countQuery = "SELECT COUNT(*)"
                + " FROM " + "LocationTrack" + " WHERE " + "trackingLocationLon" + "=" + latitude + " AND " + "trackingLocationLat" + "=" + longitude;
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);

        if (count <= 0) {
            // The latitude goes in the "...Lon" column and the longitude in "...Lat", as getTrack
            // and getTrackOtw read them back.
            ContentValues initialValues = new ContentValues();
            initialValues.put("trackingLocationLon", latitude);
            initialValues.put("trackingLocationLat", longitude);
            initialValues.put("trackingBookId", bookId);
            db.insert("LocationTrack", null, initialValues);
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Same de-duplication as insertLocationTrack on the OTW table, but the coordinates are bound
     * as string arguments instead of joined into the SQL.
     */
    static boolean insertLocationTrackOtw(SQLiteDatabase db, double latitude, double longitude, String bookId) {
        String countQuery = "SELECT COUNT(*)"
                + " FROM " + "LocationTrackOTW" + " WHERE " + "trackingLocationLonOTW" + "=? AND "
                + "trackingLocationLatOTW" + "=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(latitude), String.valueOf(longitude)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);

        if (count <= 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("trackingLocationLonOTW", latitude);
            initialValues.put("trackingLocationLatOTW", longitude);
            initialValues.put("trackingBookIdOTW", bookId);
            db.insert("LocationTrackOTW", null, initialValues);
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Also includes rows whose book id is null. The distance is the float sum in meters of
     * Location.distanceTo between consecutive rows. For example, hops of 100 m, 6000 m and 200 m
     * add up to 300.
     */
    static TripRouteInfo getTrackOtw(SQLiteDatabase db, String bookId) {
        float distance = 0;
        String selectQuery = "SELECT * FROM " + "LocationTrackOTW" + " where " + "trackingBookIdOTW" + "=?"
                + " OR " + "trackingBookIdOTW" + " is null";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookId)});

        // This stays null when no rows match, so TripRouteInfo receives a null list, not an empty
        // one, and a distance of 0.
        ArrayList<LatLng> listLocationTrack = null;
        try {
            if (cursor.moveToFirst()) {
                listLocationTrack = new ArrayList<>();
                Location l0 = null;

                while (!cursor.isAfterLast()) {
                    Location l = new Location("");
                    double currentLocationLongtitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLonOTW"));
                    double currentLocationLatitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLatOTW"));
                    // The value stored under the "...Lon" column was written there as the
                    // latitude, so setLatitude gets the right coordinate.
                    l.setLatitude(currentLocationLongtitude);
                    l.setLongitude(currentLocationLatitude);
                    if (l0 != null) {
                        double d = l0.distanceTo(l);
                        // jumps of 5 km or more are not counted
                        if (d < 5000) {
                            distance += d;
                        }
                    }
                    l0 = l;
                    // LatLng takes latitude first, matching the order in which the values were
                    // stored.
                    LatLng pointLocation = new LatLng(currentLocationLongtitude, currentLocationLatitude);
                    listLocationTrack.add(pointLocation);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // An exception in the middle of the loop is swallowed, so the points and distance
            // collected up to that row are still returned.
            e.printStackTrace();
        }
        cursor.close();
        return new TripRouteInfo(listLocationTrack, distance);
    }

    /**
     * Works the same way as getTrackOtw, but on LocationTrack, including rows with a null
     * trackingBookId, and with the same 5000 m cut-off.
     */
    static TripRouteInfo getTrack(SQLiteDatabase db, String bookId) {
        float distance = 0;
        String selectQuery = "SELECT * FROM " + "LocationTrack" + " where " + "trackingBookId" + "=?"
                + " OR " + "trackingBookId" + " is null";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookId)});

        ArrayList<LatLng> listLocationTrack = null;
        try {
            if (cursor.moveToFirst()) {
                listLocationTrack = new ArrayList<>();
                Location l0 = null;

                while (!cursor.isAfterLast()) {
                    Location l = new Location("");
                    double currentLocationLongtitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLon"));
                    double currentLocationLatitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLat"));
                    l.setLatitude(currentLocationLongtitude);
                    l.setLongitude(currentLocationLatitude);
                    if (l0 != null) {
                        double d = l0.distanceTo(l);
                        // jumps of 5 km or more are not counted
                        if (d < 5000) {
                            distance += d;
                        }
                    }
                    l0 = l;
                    LatLng pointLocation = new LatLng(currentLocationLongtitude, currentLocationLatitude);
                    listLocationTrack.add(pointLocation);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return new TripRouteInfo(listLocationTrack, distance);
    }

    /**
     * With no selection, latPickUp and lonPickUp are set on every Book row.
     */
    static void updatePickUpLocation(SQLiteDatabase db, double latPickUp, double lonPickUp) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("latPickUp", latPickUp);
        initialValues.put("lonPickUp", lonPickUp);
        db.update("Book", initialValues, null, null);
    }

    /**
     * Returns null rather than an empty list when the booking has no messages.
     */
    static ArrayList<ChatMessage> getMessages(SQLiteDatabase db, String bookId) {
        ArrayList<ChatMessage> messageList = null;
        Cursor cursor = db.query("Message", null, "bookId=?", new String[]{bookId}, null, null, null);
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {

            messageList = new ArrayList<>();

            while (!cursor.isAfterLast()) {
                ChatMessage chatMessage = new ChatMessage
                        (bookId,
                                cursor.getString(cursor.getColumnIndex("messageID")),
                                cursor.getInt(cursor.getColumnIndex("isSender")) > 0,
                                cursor.getString(cursor.getColumnIndex("message")),
                                cursor.getString(cursor.getColumnIndex("time")),
                                cursor.getInt(cursor.getColumnIndex("m_status")));

                messageList.add(chatMessage);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return messageList;
    }

    /**
     * Received messages get isSender 0 and no m_status value. getMessages maps isSender > 0 to a
     * sent message.
     */
    static void insertReceivedMessage(SQLiteDatabase db, ChatMessage message, String bookId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("messageID", message.getId());
        initialValues.put("time", message.getTime());
        initialValues.put("message", message.getMessage());
        initialValues.put("isSender", 0);
        initialValues.put("bookId", bookId);
        db.insert("Message", null, initialValues);
    }

    /**
     * Sent messages start with m_status 0 until updateMessageStatus changes it.
     */
    static void insertSentMessage(SQLiteDatabase db, ChatMessage message, String bookId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("messageID", message.getId());
        initialValues.put("time", message.getTime());
        initialValues.put("message", message.getMessage());
        initialValues.put("isSender", 1);
        initialValues.put("m_status", 0);
        initialValues.put("bookId", bookId);
        db.insert("Message", null, initialValues);
    }

    /**
     * Matched on messageID alone, so a message id repeated across bookings updates all of those
     * rows.
     */
    static void updateMessageStatus(SQLiteDatabase db, String id, int status) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("m_status", status);
        db.update("Message", initialValues, "messageID=?", new String[]{id});
    }

    /**
     * Overwrites the note of the booking with this id. toContentValues writes the same column
     * again on the next save, from the booking's own note.
     */
    static void updateNote(SQLiteDatabase db, String bookId, String note) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("note", note);
        db.update("Book", initialValues, "bookId=?", new String[]{bookId});
    }

    /**
     * Replaces the whole stored list with a list holding just this address. A null argument leaves
     * the row unchanged.
     */
    static void updateExtraDestination(SQLiteDatabase db, String bookId, PlaceAddress extraDestination) {
        if (extraDestination != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("extraDestination", PlaceAddress.to(Collections.singletonList(extraDestination)));
            db.update("Book", initialValues, "bookId=?", new String[]{bookId});
        }
    }
}
