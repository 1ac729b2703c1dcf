/*
 * Saves and loads trip receipts in the Receipt table, one row per saved TripFare, and finds or
 * deletes them by bookId. insertReceipt and readReceipt mirror each other, mapping each TripFare
 * property to a column of the same or a similar name. Booleans are stored as 1 or 0 and read back
 * as true for any positive value. Every method works on a database opened by the caller and
 * neither opens nor closes it.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class ReceiptDao {

    /**
     * Returns the first matching row as a TripFare, or null when no receipt has this bookId. Any
     * further rows with the same bookId are ignored.
     */
    static TripFare findReceiptByBookId(SQLiteDatabase db, String bookId) {
        String sql = "select * from Receipt where bookId=?";
        // String.valueOf turns a null bookId into the text "null", so no null value reaches the
        // bind arguments.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookId)});
        TripFare tripFare = null;
        if (cursor.moveToFirst()) {
            tripFare = readReceipt(cursor);
        }
        // Reached on both the found and the not-found path, so the cursor is closed either way.
        cursor.close();
        return tripFare;
    }

    /**
     * Always inserts a new row; an existing receipt with the same bookId is neither updated nor
     * removed. Keeping one row per booking therefore takes a deleteReceiptByBookId call before
     * saving.
     */
    static void saveReceipt(SQLiteDatabase db, TripFare tripFare) {
        insertReceipt(db, tripFare);
    }

    /**
     * Reads the row the cursor points at. Each column is found by name rather than position, so
     * column order does not matter, but the names must match those insertReceipt writes.
     */
    private static TripFare readReceipt(Cursor cursor) {
        TripFare trip = new TripFare();
        // The tech fee and partner commission values go into setTechFeeValue and
        // setCommissionValue. insertReceipt takes them from getTechFeeDefaultValue and
        // getCommissionDefaultValue.
        trip.setTechFeeValue(cursor.getDouble(cursor.getColumnIndex("techFeeValue")));
        trip.setCommissionValue(cursor.getDouble(cursor.getColumnIndex("partnerCommissionValue")));
        trip.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
        trip.setDistanceTour(cursor.getDouble(cursor.getColumnIndex("distanceTour")));
        trip.setFare(cursor.getDouble(cursor.getColumnIndex("fare")));
        trip.setTip(cursor.getDouble(cursor.getColumnIndex("tip")));
        trip.setTaxValue(cursor.getDouble(cursor.getColumnIndex("taxValue")));
        trip.setOtherFees(cursor.getDouble(cursor.getColumnIndex("otherFee")));
        trip.setAirportSurcharge(cursor.getDouble(cursor.getColumnIndex("airportSurcharge")));
        trip.setRushHour(cursor.getDouble(cursor.getColumnIndex("rushHour")));
        trip.setHeavyTraffic(cursor.getDouble(cursor.getColumnIndex("heavyTraffic")));
        trip.setPromoCode(cursor.getString(cursor.getColumnIndex("promoCode")));
        trip.setPromoAmount(cursor.getDouble(cursor.getColumnIndex("promoAmount")));
        trip.setCouponType(cursor.getString(cursor.getColumnIndex("couponType")));
        trip.setCouponValue(cursor.getDouble(cursor.getColumnIndex("couponValue")));
        trip.setMinimum(cursor.getDouble(cursor.getColumnIndex("minimum")));
        trip.setMeetDriverFee(cursor.getDouble(cursor.getColumnIndex("meetDriverFee")));
        trip.setTaxFee(cursor.getDouble(cursor.getColumnIndex("taxFee")));
        trip.setTipFee(cursor.getDouble(cursor.getColumnIndex("tipFee")));
        trip.setBookingFee(cursor.getDouble(cursor.getColumnIndex("bookingFee")));
        trip.setTollFee(cursor.getDouble(cursor.getColumnIndex("tollFee")));
        trip.setTechFeeType(cursor.getString(cursor.getColumnIndex("techFeeType")));
        trip.setCommissionType(cursor.getString(cursor.getColumnIndex("partnerCommissionType")));
        trip.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
        trip.setCompletedTime(cursor.getString(cursor.getColumnIndex("completedTime")));
        trip.setPaidBy(cursor.getString(cursor.getColumnIndex("paidBy")));
        trip.setBookFrom(cursor.getString(cursor.getColumnIndex("bookFrom")));
        // The createdTime column holds the pickup time, because insertReceipt stores getPickupTime
        // there.
        trip.setPickupTime(cursor.getString(cursor.getColumnIndex("createdTime")));
        trip.setApprovalCode(cursor.getString(cursor.getColumnIndex("approvalCode")));
        trip.setCustomerName(cursor.getString(cursor.getColumnIndex("customerName")));
        trip.setReceiptComment(cursor.getString(cursor.getColumnIndex("receiptComment")));
        trip.setPickup(cursor.getString(cursor.getColumnIndex("pickup")));
        trip.setToken(cursor.getString(cursor.getColumnIndex("token")));
        trip.setPsgEmail(cursor.getString(cursor.getColumnIndex("psgEmail")));
        trip.setCurrencyISO(cursor.getString(cursor.getColumnIndex("currencyISO")));

        // Flags are stored as integers, and any value above zero reads as true: 1 gives true, 0
        // gives false.
        trip.setAirportActive(cursor.getInt(cursor.getColumnIndex("airportActive")) > 0);
        trip.setRushHourActive(cursor.getInt(cursor.getColumnIndex("rushHourActive")) > 0);
        trip.setHeavyTrafficActive(cursor.getInt(cursor.getColumnIndex("heavyTrafficActive")) > 0);
        trip.setEditBasicFare(cursor.getInt(cursor.getColumnIndex("editBasicFare")) > 0);
        trip.setEditOtherFees(cursor.getInt(cursor.getColumnIndex("editOtherFees")) > 0);
        trip.setEditTip(cursor.getInt(cursor.getColumnIndex("editTip")) > 0);
        trip.setTaxActive(cursor.getInt(cursor.getColumnIndex("taxActive")) > 0);
        trip.setTipActive(cursor.getInt(cursor.getColumnIndex("tipActive")) > 0);
        trip.setOtherFeeActive(cursor.getInt(cursor.getColumnIndex("otherFeeActive")) > 0);
        trip.setAddNote(cursor.getInt(cursor.getColumnIndex("addNote")) > 0);
        trip.setTollFeeActive(cursor.getInt(cursor.getColumnIndex("tollFeeActive")) > 0);
        trip.setActualFare(cursor.getInt(cursor.getColumnIndex("actualFare")) > 0);
        trip.setTechFeeActive(cursor.getInt(cursor.getColumnIndex("techFeeActive")) > 0);
        trip.setMeetDriverActive(cursor.getInt(cursor.getColumnIndex("meetDriverActive")) > 0);
        trip.setEditTax(cursor.getInt(cursor.getColumnIndex("editTax")) > 0);
        trip.setTrackingLog(cursor.getInt(cursor.getColumnIndex("trackingLog")) > 0);
        trip.setTravellerSignature(cursor.getInt(cursor.getColumnIndex("travellerSignature")) > 0);
        trip.setRating(cursor.getInt(cursor.getColumnIndex("rating")) > 0);

        trip.setPaymentType(cursor.getInt(cursor.getColumnIndex("paymentType")));
        trip.setPricingType(cursor.getInt(cursor.getColumnIndex("pricingType")));
        // bookingFeeActive is passed on as the raw integer, while insertReceipt writes it from a
        // boolean as 1 or 0.
        trip.setBookingFeeActive(cursor.getInt(cursor.getColumnIndex("bookingFeeActive")));
        trip.setQrImage(cursor.getString(cursor.getColumnIndex("qrImage")));
        trip.setQrName(cursor.getString(cursor.getColumnIndex("qrName")));

        trip.setSurchargeFee(cursor.getDouble(cursor.getColumnIndex("surchargeFee")));
        trip.setSurchargeType(cursor.getString(cursor.getColumnIndex("surchargeType")));
        return trip;
    }

    /**
     * Puts one key per Receipt column into a single ContentValues and inserts it as one row. The
     * row id that insert returns is discarded, so callers get no result back.
     */
    private static void insertReceipt(SQLiteDatabase db, TripFare fareTable) {
        ContentValues cv = new ContentValues();
        cv.put("techFeeType", fareTable.getTechFeeType());
        cv.put("techFeeValue", fareTable.getTechFeeDefaultValue());
        cv.put("bookId", fareTable.getBookId());
        cv.put("completedTime", fareTable.getCompletedTime());

        cv.put("total", fareTable.getTotal());
        cv.put("distanceTour", fareTable.getDistanceTour());
        cv.put("fare", fareTable.getFare());
        cv.put("tip", fareTable.getTip());
        cv.put("taxValue", fareTable.getTaxValue());

        // Booleans are written as 1 or 0, which readReceipt's greater-than-zero test turns back
        // into the same values.
        cv.put("taxActive", fareTable.isTaxActive() ? 1 : 0);
        cv.put("tipActive", fareTable.isTipActive() ? 1 : 0);
        cv.put("airportActive", fareTable.isAirportActive() ? 1 : 0);
        cv.put("rushHourActive", fareTable.isRushHourActive() ? 1 : 0);
        cv.put("heavyTrafficActive", fareTable.isHeavyTrafficActive() ? 1 : 0);

        cv.put("editBasicFare", fareTable.isEditBasicFare() ? 1 : 0);
        cv.put("editOtherFees", fareTable.isEditOtherFees() ? 1 : 0);
        cv.put("editTip", fareTable.isEditTip() ? 1 : 0);
        cv.put("otherFeeActive", fareTable.isOtherFeeActive() ? 1 : 0);
        cv.put("techFeeActive", fareTable.isTechFeeActive() ? 1 : 0);
        cv.put("meetDriverActive", fareTable.isMeetDriverActive() ? 1 : 0);
        cv.put("addNote", fareTable.isAddNote() ? 1 : 0);
        cv.put("tollFeeActive", fareTable.isTollFeeActive() ? 1 : 0);
        cv.put("editTax", fareTable.isEditTax() ? 1 : 0);
        cv.put("actualFare", fareTable.isActualFare() ? 1 : 0);
        cv.put("bookingFeeActive", fareTable.isBookingFeeActive() ? 1 : 0);
        cv.put("trackingLog", fareTable.isTrackingLog() ? 1 : 0);
        cv.put("travellerSignature", fareTable.isTravellerSignature() ? 1 : 0);
        cv.put("rating", fareTable.isRating() ? 1 : 0);

        cv.put("otherFee", fareTable.getOtherFees());
        cv.put("airportSurcharge", fareTable.getAirportSurcharge());
        cv.put("rushHour", fareTable.getRushHour());
        cv.put("heavyTraffic", fareTable.getHeavyTraffic());

        cv.put("partnerCommissionType", fareTable.getCommissionType());
        cv.put("partnerCommissionValue", fareTable.getCommissionDefaultValue());

        cv.put("promoCode", fareTable.getPromoCode());
        cv.put("promoAmount", fareTable.getPromoAmount());
        cv.put("couponType", fareTable.getCouponType());
        cv.put("couponValue", fareTable.getCouponValue());

        cv.put("paidBy", fareTable.getPaidBy());
        cv.put("bookFrom", fareTable.getBookFrom());
        // The pickup time is stored under createdTime, the column readReceipt reads back into
        // setPickupTime.
        cv.put("createdTime", fareTable.getPickupTime());
        cv.put("approvalCode", fareTable.getApprovalCode());
        cv.put("customerName", fareTable.getCustomerName());
        cv.put("receiptComment", fareTable.getReceiptComment());
        cv.put("pickup", fareTable.getPickup());
        cv.put("paymentType", fareTable.getPaymentType());
        cv.put("minimum", fareTable.getMinimum());
        cv.put("token", fareTable.getToken());
        cv.put("psgEmail", fareTable.getPsgEmail());
        cv.put("currencyISO", fareTable.getCurrencyISO());
        cv.put("meetDriverFee", fareTable.getMeetDriverFee());
        cv.put("bookingFee", fareTable.getBookingFee());
        cv.put("taxFee", fareTable.getTaxFee());
        cv.put("tipFee", fareTable.getTipFee());
        cv.put("pricingType", fareTable.getPricingType());
        cv.put("tollFee", fareTable.getTollFee());
        cv.put("qrImage", fareTable.getQrImage());
        cv.put("qrName", fareTable.getQrName());
        cv.put("surchargeFee", fareTable.getSurchargeFee());
        cv.put("surchargeType", fareTable.getSurchargeType());

        db.insert("Receipt", null, cv);
    }

    static void deleteAllReceipts(SQLiteDatabase db) {
        // The where clause "1" is true for every row, so all receipts are removed.
        db.delete("Receipt", "1", null);
    }

    static void deleteReceiptByBookId(SQLiteDatabase db, String bookId) {
        // Removes every row with this bookId, including duplicates left by repeated saveReceipt
        // calls.
        db.delete("Receipt", "bookId=?", new String[]{bookId});
    }
}
