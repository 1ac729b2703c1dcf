package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One row of the driver's deposit history (report_driver_deposit): the amount in its currency
 * (negative for a deduction), when it happened, the kind (0 top-up by card, 1 balance edited, 2
 * deduction for a booking) and the reason (card, note or booking id).
 */
public class Transaction {
    private double amount;
    private String currency;
    private String dateAndTime;
    private String reason;
    private int type;

    /**
     * Parses the JSON array text (the "list" of a reply, or the cached pages).
     */
    public static List<Transaction> get(Object json) {
        return new Gson().fromJson(json.toString(), new TypeToken<List<Transaction>>() {
        }.getType());
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public String getReason() {
        return reason;
    }

    public int getType() {
        return type;
    }
}
