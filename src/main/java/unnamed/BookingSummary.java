/*
 * Holds aggregate booking totals parsed by Gson from one JSON object. get returns null for null or
 * empty input, and keys missing from the JSON leave the numbers at zero.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;

public class BookingSummary implements Serializable {
    private int totalBookings;
    private double totalAmount;
    private int size;
    private double subTotal;
    private double referralEarning;

    public static BookingSummary get(String data) {
        return new Gson().fromJson(data, BookingSummary.class);
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public int getTotalBookings() {
        return totalBookings;
    }

    public double getSubtotal() {
        return subTotal;
    }

    public double getReferralEarning() {
        return referralEarning;
    }

    public int getSize() {
        return size;
    }
}
