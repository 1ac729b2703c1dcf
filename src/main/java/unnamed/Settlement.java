package unnamed;

import java.io.Serializable;

/**
 * One settlement of the "settlementHistory" reply: the amount paid, when, and the period it
 * covers (dates as "yyyy-MM-dd HH:mm:ss" text).
 */
public class Settlement implements Serializable {
    private double paidAmount;
    private String settledDate;
    private String rangeFrom;
    private String rangeTo;

    public double getPaidAmount() {
        return paidAmount;
    }

    public String getSettledDate() {
        return settledDate;
    }

    public String getRangeFrom() {
        return rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }
}
