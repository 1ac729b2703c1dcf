/*
 * Carries the fee breakdown and earnings of one ride as parsed by Gson, with a currency symbol and
 * ISO code alongside the amounts. get turns the string form of its argument into a list, and the
 * getters read the fields back. A few fields also have setters, so a caller can overwrite a parsed
 * value. Two boolean flags, techFeeActive and meetDriverActive, sit beside fees, and the getters
 * return those fee amounts unchanged whatever the flags hold.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class RideEarning implements Serializable {

    private double tollFee;
    private String bookId;
    private double heavyTraffic;
    private String paidBy;
    /**
     * Times are kept as the raw strings from the JSON; nothing here parses them.
     */
    private String createdTime;
    private String completedTime;
    private double airportSurcharge;
    private double otherFees;
    private double techFee;
    private double serviceFee;
    private double fare;
    private double tax;
    /**
     * Flag only; getTechFee returns techFee whether or not this is set.
     */
    private boolean techFeeActive;
    private double tip;
    private double total;
    private double subTotal;
    private double partnerCommission;
    private double rushHour;
    private double promoAmount;
    private String currencySymbol;
    private String currencyISO;
    private double ridePayment;
    private double grossEarning;
    private double meetDriverFee;
    /**
     * Flag only; getMeetDriverFee returns meetDriverFee regardless of this value.
     */
    private boolean meetDriverActive;
    private double netEarning;
    private double driverDeduction;
    private double transactionFee;

    /**
     * Calls toString on data, so a String or a Gson JsonElement both work, since a JsonElement
     * prints as JSON. A null argument throws NullPointerException, and an empty string returns
     * null rather than an empty list.
     */
    public static List<RideEarning> get(Object data) {
        return new Gson().fromJson(data.toString(), new TypeToken<List<RideEarning>>() {
        }.getType());
    }

    /**
     * Reads the driverDeduction field, which is filled from the JSON key driverDeduction.
     */
    public double getDriveDeduction() {
        return driverDeduction;
    }


    public double getTollFee() {
        return tollFee;
    }

    /**
     * Setters replace one stored value only; total, subTotal and netEarning are not recomputed
     * afterwards and keep their parsed values.
     */
    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public void setRidePayment(double ridePayment) {
        this.ridePayment = ridePayment;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public void setGrossEarning(double grossEarning) {
        this.grossEarning = grossEarning;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public double getNetEarning() {
        return netEarning;
    }

    public void setNetEarning(double netEarning) {
        this.netEarning = netEarning;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    /**
     * Reads otherFees, so the JSON key must be otherFees for this to be non-zero.
     */
    public double getOtherFee() {
        return otherFees;
    }

    public double getTax() {
        return tax;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getFare() {
        return fare;
    }

    public String getBookId() {
        return bookId;
    }

    public double getTip() {
        return tip;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public double getRushHour() {
        return rushHour;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getServiceFee() {
        return serviceFee;
    }
}
