/*
 * Holds one referral earning record for a booking, filled by Gson from JSON. get parses a JSON
 * array into a list of these objects, and the getters expose the fields read-only, since there are
 * no setters.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class BookingReferral implements Serializable {
    private String bookingId;
    private String date;
    private String bookFrom;
    private String paidBy;
    private String customerName;
    private double subTotal;
    private double totalAmount;
    private String currencyISO;
    private double referralEarning;
    private double referralMaxAmount;
    /**
     * Gson fills this from a JSON key spelled exactly isReferralMaxAmount, the field name itself,
     * not from referralMaxAmount.
     */
    private boolean isReferralMaxAmount;
    private double referralPercent;
    private String referralType;

    /**
     * Gson maps JSON keys to field names exactly as written. Absent keys leave 0, false or null, a
     * null or empty string yields null rather than an empty list, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static List<BookingReferral> get(String data) {
        return new Gson().fromJson(data, new TypeToken<List<BookingReferral>>() {
        }.getType());
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getDate() {
        return date;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public String getCustomerName() {
        return customerName;
    }

    public double getSubtotal() {
        return subTotal;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getReferralEarning() {
        return referralEarning;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getReferralMaxAmount() {
        return referralMaxAmount;
    }

    public double getReferralPercent() {
        return referralPercent;
    }

    public String getReferralType() {
        return referralType;
    }

    public boolean isReferralMaxAmount() {
        return isReferralMaxAmount;
    }
}
