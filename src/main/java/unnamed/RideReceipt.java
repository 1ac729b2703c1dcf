/*
 * Holds ride receipt figures: a receipt count, commission, fare and distance values, many fees
 * with boolean flags named after them, and totals and earnings. With no constructor and private
 * fields, values come only from reflection-based deserialization or the few setters, such as those
 * for tollFee and tipActive. The getters return each stored value as is, so nothing here zeroes a
 * fee whose flag is false, and a caller that wants to skip inactive fees has to test the flag
 * itself.
 */
package unnamed;

import java.io.Serializable;

public class RideReceipt implements Serializable {

    private int totalReceipts;
    private double comm;
    private double totalFare;
    private double distanceTour;
    private double meetDriverFee;
    private boolean meetDriverActive;
    private double fare;
    private boolean serviceActive;
    private boolean tipActive;
    private double serviceFee;
    private boolean tollFeeActive;
    private double tollFee;
    private double tip;
    private double airportSurcharge;
    private double otherFees;
    private double techFee;
    private double tax;
    private boolean taxActive;
    private boolean techFeeActive;
    private double rushHour;
    private double heavyTraffic;
    private double subTotal;
    private double total;
    private boolean airportActive;
    private boolean otherFeeActive;
    private boolean rushHourActive;
    private double promoAmount;
    private boolean heavyTrafficActive;
    /**
     * Stored separately from driverDeduction and partnerCommission; getDeductions and
     * getDriveDeduction read different fields.
     */
    private double deductions;
    private double partnerCommission;
    private double ridePayment;
    private double grossEarning;
    private double netEarning;
    private double driverDeduction;
    private double transactionFee;

    public boolean isServiceActive() {
        return serviceActive;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    /**
     * Reads driverDeduction, the same field setDriveDeduction writes, so the JSON key for it must
     * be driverDeduction.
     */
    public double getDriveDeduction() {
        return driverDeduction;
    }

    public void setDriveDeduction(double driveDeduction) {
        this.driverDeduction = driveDeduction;
    }

    public double getTollFee() {
        return tollFee;
    }

    /**
     * Each setter changes one field; subTotal, total, deductions and netEarning are not recomputed
     * and keep their earlier values.
     */
    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public void setGrossEarning(double grossEarning) {
        this.grossEarning = grossEarning;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public void setRidePayment(double ridePayment) {
        this.ridePayment = ridePayment;
    }

    /**
     * tipActive can be changed here, while tip itself has no setter.
     */
    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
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

    /**
     * taxActive and the flags after it have no setters, so they keep whatever value
     * deserialization gave them, or false.
     */
    public boolean isTaxActive() {
        return taxActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public int getTotalReceipts() {
        return totalReceipts;
    }

    public double getTotal() {
        return total;
    }

    public double getComm() {
        return comm;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getDeductions() {
        return deductions;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getFare() {
        return fare;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public double getTip() {
        return tip;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public double getTax() {
        return tax;
    }

    /**
     * netEarning, grossEarning and ridePayment are stored independently; nothing here derives one
     * from another or from the fees.
     */
    public double getNetEarning() {
        return netEarning;
    }

}
