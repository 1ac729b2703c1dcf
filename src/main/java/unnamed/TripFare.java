/*
 * Carries the fare and settings of one trip and derives the receipt amounts from them. Tax, tip,
 * tech fee, commission and promo each read the stored subTotal, either as a percentage of it or as
 * a flat value; flags switch them off, actualFare picks between computing and a precomputed fee,
 * and tax and tip can also be replaced by an edited value. getSubTotal(boolean, double, double)
 * recomputes and stores subTotal, so it must run before the percentage getters for them to see the
 * new base; getTotalReceiptWithOutPromo does this itself, while getTotal does not. getPaiByString
 * maps the paidBy text to an Android string resource id for display.
 */
package unnamed;

import android.text.TextUtils;

import com.mivitra.yepdrive.driver.R;

import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;

public class TripFare implements Serializable {
    /**
     * Integer payment codes. Some names share a value: PAY_BY_B2B_TERMINAL and PRE_PAID are both
     * 7, PAY_BY_QR_CODE and APPLE are both 9, and PAY_BY_DMC_CARD and DMC_CARD are both 12. A code
     * alone therefore cannot tell those pairs apart, and one switch cannot hold two of them as
     * separate cases.
     */
    public static final int PAY_BY_CASH         = 0;
    public static final int PAY_BY_PASSENGER    = 1;
    public static final int PAY_BY_INPUT        = 2;
    public static final int PAY_BY_FLEET_CARD   = 3;
    public static final int PAY_BY_SWIPE_CARD   = 4;
    public static final int DIRECT_BILLING      = 5;
    public static final int PAY_BY_DIRECT_BILLING   = 6;
    public static final int PAY_BY_B2B_TERMINAL     = 7;
    public static final int PRE_PAID                = 7;
    public static final int PAY_BY_PRE_PAID         = 8;
    public static final int PAY_BY_QR_CODE          = 9;
    public static final int APPLE                   = 9;
    public static final int PAY_BY_APPLE            = 10;
    public static final int PAY_BY_DMC_CARD         = 12;
    public static final int DMC_CARD                = 12;

    /**
     * Labels that getPaiByString matches against paidBy. String switch cases use equals, so
     * spelling and case must match the incoming text exactly; a label with no case there, such as
     * PERSONAL_CARD or CAB_HAILING, falls to the default resource.
     */
    public static final String B2B_TERMINAL = "B2BTerminal";
    public static final String PERSONAL_CARD = "Personal card";
    public static final String CASH = "Cash";
    public static final String CREDIT = "Credit";
    public static final String CORPORATE_PREPAID = "Corporate prepaid";
    public static final String CORPORATE_CARD = "Corporate card";
    public static final String C_DIRECT_INVOICING = "Direct invoicing";
    public static final String PARTNER_CARD = "Partner card";
    public static final String EXTERNAL_CARD = "External card";
    public static final String CANCELED_BY_PASSENGER = "Canceled by passenger";
    public static final String CANCELED_BY_DRIVER = "Canceled by driver";
    public static final String CANCELED_BY_WB = "Canceled by Web Booking";
    public static final String INCIDENT = "Incident";
    public static final String CANCELED_BY_CC = "Canceled by CC";
    public static final String CANCELED_BY_PARTNER = "Canceled by partner";
    public static final String FLEET_CARD = "Fleet card";
    public static final String CANCELED_BY_MDISPATCHER = "Canceled by mDispatcher";
    public static final String CANCELED_BY_DISPATCH = "Canceled by dispatch";
    public static final String MDISPATCHER_CARD = "mDispatcher card";
    public static final String CANCELED_BY_CORPORATE_ADMIN = "Canceled by Corporate Admin";
    public static final String NO_SHOW = "No show";
    public static final String APPLE_PAY = "Apple pay";
    public static final String PAY_DMC_CARD = "Credit card (external)";
    public static final String PREPAID = "Prepaid";
    public static final String QR_CODE = "QR Code";
    public static final String CAB_HAILING = "Car-hailing";

    /**
     * subTotal is the base for every percentage fee; getSubTotal(boolean, double, double)
     * overwrites it, and setSubTotal sets it directly.
     */
    private double subTotal, tip, tax, total;
    private double fare, techFee, airportSurcharge, rushHour, heavyTraffic;
    private double surchargeFee;
    private double couponValue;
    private String token, paidBy, bookFrom, receiptComment, customerName, pickupTime, destination, surchargeType;
    private String pickup, currencyISO, completedTime, approvalCode, commissionType, couponType;
    private boolean taxActive, heavyTrafficActive, airportActive, techFeeActive, tipActive, tollFeeActive;
    private boolean rushHourActive, editTax, actualFare, addNote, rating, trackingLog, rideSharing;
    /**
     * techFeeValue and commissionValue hold the configured figure, a rate or an amount depending
     * on techFeeType and commissionType. getTechFeeDefaultValue and getCommissionDefaultValue
     * return them raw, while getTechFeeValue and getCommissionValue derive the charged amount.
     */
    private double otherFees, bookingFee, taxFee, tipFee, techFeeValue, commissionValue, meetDriverFee;
    /**
     * The three edit fields start at -1, meaning no override. Any other value, including 0,
     * replaces the computed tax, tip or rush hour amount. Setting -1 again clears an override, so
     * -1 itself can never act as an override.
     */
    private double taxValue, taxEdit = -1, tipEdit = -1, rushHourEdit = -1, promoAmount, partnerCommission, tollFee;
    private int isMinimum, bookingFeeActive, pricingType, paymentType;
    private String timeZoneDestination;
    private double minimum, distanceTour;
    private String techFeeType, qrName, qrImage;
    private List<AdditionalService> additionalServices;
    private List<Object> extraDestinations;
    private boolean serviceActive;
    private boolean meetDriverActive;
    private boolean otherFeeActive, editTip;
    private boolean editBasicFare, editOtherFees;
    private String psgEmail, bookId, promoCode;
    private boolean travellerSignature;
    private double serviceFee;

    public List<Object> getExtraDestinations() {
        return extraDestinations;
    }
    public void setExtraDestinations(List<Object> extraDestinations) {
        this.extraDestinations = extraDestinations;
    }

    public String getSurchargeType() {
        return surchargeType;
    }

    public void setSurchargeType(String surchargeType) {
        this.surchargeType = surchargeType;
    }

    public double getSurchargeFee() {
        return surchargeFee;
    }

    public void setSurchargeFee(double surchargeFee) {
        this.surchargeFee = surchargeFee;
    }

    public boolean isRideSharing() {
        return rideSharing;
    }

    public void setRideSharing(boolean rideSharing) {
        this.rideSharing = rideSharing;
    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    public void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public List<AdditionalService> getServices() {
        return additionalServices;
    }

    public void setServices(List<AdditionalService> additionalServices) {
        this.additionalServices = additionalServices;
    }

    public String getQrName() {
        return qrName;
    }

    public void setQrName(String qrName) {
        this.qrName = qrName;
    }

    public String getQrImage() {
        return qrImage;
    }

    public void setQrImage(String qrImage) {
        this.qrImage = qrImage;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public boolean isAddNote() {
        return addNote;
    }

    public void setAddNote(boolean addNote) {
        this.addNote = addNote;
    }

    public boolean isActualFare() {
        return actualFare;
    }

    public void setActualFare(boolean actualFare) {
        this.actualFare = actualFare;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getTipFee() {
        return tipFee;
    }

    public void setTipFee(double tipFee) {
        this.tipFee = tipFee;
    }

    public boolean isEditTax() {
        return editTax;
    }

    public void setEditTax(boolean editTax) {
        this.editTax = editTax;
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

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public boolean isTravellerSignature() {
        return travellerSignature;
    }

    public void setTravellerSignature(boolean travellerSignature) {
        this.travellerSignature = travellerSignature;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public boolean isTrackingLog() {
        return trackingLog;
    }
    public void setTrackingLog(boolean trackingLog) {
        this.trackingLog = trackingLog;
    }

    public String getPsgEmail() {
        return psgEmail;
    }
    public void setPsgEmail(String psgEmail) {
        this.psgEmail = psgEmail;
    }

    public int getIsMinimum() {
        return isMinimum;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    /**
     * Only exactly 1 counts as active; 0 and every other integer give false.
     */
    public boolean isBookingFeeActive() {
        return bookingFeeActive == 1;
    }

    public void setBookingFeeActive(int bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }
    public void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }
    public void setOtherFeeActive(boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public boolean isEditOtherFees() {
        return editOtherFees;
    }
    public void setEditOtherFees(boolean editOtherFees) {
        this.editOtherFees = editOtherFees;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public void setOtherFees(double otherFees) {
        this.otherFees = otherFees;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    /**
     * Returns tip as stored, which getTipValue reads as a percentage of subTotal; use getTipValue
     * for the charged amount.
     */
    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    /**
     * Returns the raw tax field; the charged tax comes from getTaxValueBaseOnSubTotal, which uses
     * taxValue, taxEdit and taxFee instead.
     */
    public double getTax() {
        return tax;
    }

    /**
     * Sets the override used by getTaxValueBaseOnSubTotal when taxActive and actualFare are both
     * true; pass -1 to go back to the computed rate. There is no getter, so the override is only
     * visible through that method.
     */
    public void setTaxEdit(double taxEdit) {
        this.taxEdit = taxEdit;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    public double getRushHour() {
        return rushHour;
    }

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    public String getPromoCode() {
        return promoCode;
    }
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getReceiptComment() {
        return receiptComment;
    }

    public void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either falls back to the device's
     * default time zone ID. A non-empty value is returned as it is, with no check that it names a
     * real zone.
     */
    public String getTimeZoneDestination() {
        if(TextUtils.isEmpty(timeZoneDestination)) {
            return TimeZone.getDefault().getID();
        }
        return timeZoneDestination;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getBookId() {
        return bookId;
    }
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    /**
     * Returns an Android string resource id, not text. paidBy must be non-null, because switching
     * on a null String throws NullPointerException. Several labels share one resource:
     * PARTNER_CARD with MDISPATCHER_CARD, the three of FLEET_CARD, EXTERNAL_CARD and B2B_TERMINAL,
     * and PREPAID with CORPORATE_PREPAID. Any unmatched text, including a difference in case such
     * as "cash", yields R.string.complete.
     */
    public int getPaiByString() {
        int result;
        switch (paidBy){
            case CASH:
                result = R.string.completed_cash;
                break;
            case CREDIT:
                result = R.string.completed_personal;
                break;
            case PARTNER_CARD:
                result = R.string.completed_mdispatcher_card;
                break;
            case MDISPATCHER_CARD:
                result = R.string.completed_mdispatcher_card;
                break;
            case NO_SHOW:
                result = R.string.noshow;
                break;
            case CANCELED_BY_PASSENGER:
                result = R.string.canceled_by_passenger;
                break;
            case CANCELED_BY_DRIVER:
                result = R.string.canceled_by_driver;
                break;
            case CANCELED_BY_DISPATCH:
                result = R.string.cancel_by_dispatch;
                break;
            case INCIDENT:
                result = R.string.incident;
                break;
            case CANCELED_BY_CC:
                result = R.string.canceled_by_cc;
                break;
            case CANCELED_BY_PARTNER:
                result = R.string.canceled_by_partner;
                break;
            case FLEET_CARD:
                result = R.string.complete_fleet_card;
                break;
            case EXTERNAL_CARD:
                result = R.string.complete_fleet_card;
                break;
            case B2B_TERMINAL:
                result = R.string.complete_fleet_card;
                break;
            case CANCELED_BY_MDISPATCHER:
                result = R.string.cancel_by_mdispatch;
                break;
            case CANCELED_BY_CORPORATE_ADMIN:
                result = R.string.corp_cancel;
                break;
            case C_DIRECT_INVOICING:
                result = R.string.completed_direct;
                break;
            case CORPORATE_CARD:
                result = R.string.completed_corporate;
                break;
            case PREPAID:
            case CORPORATE_PREPAID:
                result = R.string.complete_pre_paid;
                break;
            case QR_CODE:
                result = R.string.completed_qr_code;
                break;
            case CANCELED_BY_WB:
                result = R.string.cancelled_by_wb;
                break;
            case APPLE_PAY:
                result = R.string.completed_apple_pay;
                break;
            case PAY_DMC_CARD:
                result = R.string.completed_dmc_card;
                break;
            default:
                result = R.string.complete;
                break;
        }
        return result;
    }

    public String getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(String commissionType) {
        this.commissionType = commissionType;
    }

    public String getTechFeeType() {
        return techFeeType;
    }

    public void setTechFeeType(String techFeeType) {
        this.techFeeType = techFeeType;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * Raw configured tech fee figure, without the techFeeActive check or the percentage conversion
     * that getTechFeeValue applies.
     */
    public double getTechFeeDefaultValue() {
        return techFeeValue;
    }

    public double getCommissionDefaultValue() {
        return commissionValue;
    }

    /**
     * Returns 0 when techFeeActive is false. Otherwise a null techFeeType, or "amount" in any
     * letter case, makes techFeeValue a flat charge. Any other type treats it as a percent of the
     * stored subTotal, passed to CurrencyNumberUtils.round with 2. Example: subTotal 40 and
     * techFeeValue 5 with another type give 40 × 5 / 100 = 2. Unlike tax and tip, actualFare plays
     * no part here.
     */
    public double getTechFeeValue() {
        if (techFeeActive) {
            if (techFeeType != null && ! techFeeType.equalsIgnoreCase("amount")) {
                return CurrencyNumberUtils.round(subTotal * techFeeValue/100, 2);
            } else {
                return techFeeValue;
            }
        } else {
            return 0;
        }
    }

    public void setTechFeeValue(double techFeeValue) {
        this.techFeeValue = techFeeValue;
    }

    /**
     * With actualFare false, the stored bookingFee is returned whatever commissionValue holds.
     * With actualFare true, a commissionValue of 0 or below gives 0. Otherwise a null or "amount"
     * commissionType makes the value flat, and any other type makes it a percent of subTotal.
     * Example: subTotal 50 and commissionValue 10 give 50 × 10 / 100 = 5 before rounding.
     */
    public double getCommissionValue() {
        if (actualFare) {
            if (commissionValue > 0) {
                if (commissionType != null && ! commissionType.equalsIgnoreCase("amount")) {
                    return CurrencyNumberUtils.round(subTotal * commissionValue/100, 2);
                } else {
                    return commissionValue;
                }
            } else {
                return 0;
            }
        } else {
            return bookingFee;
        }
    }

    public void setCommissionValue(double commissionValue) {
        this.commissionValue = commissionValue;
    }

    /**
     * taxValue is the tax rate in percent used by getTaxValueBaseOnSubTotal, not an amount.
     */
    public double getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(double taxValue) {
        this.taxValue = taxValue;
    }

    /**
     * Three layers pick the tax. If taxActive is false the result is 0. If actualFare is false,
     * the precomputed taxFee is returned. Otherwise an edit set through setTaxEdit wins, and
     * failing that taxValue is taken as a percent of subTotal. Example: subTotal 80 and taxValue
     * 7.5 with no edit give 80 × 7.5 / 100 = 6.
     */
    public double getTaxValueBaseOnSubTotal() {
        if (taxActive) {
            if (actualFare) {
                if(taxEdit != -1){
                    return taxEdit;
                }
                else{
                    return CurrencyNumberUtils.round(subTotal * taxValue / 100, 2);
                }
            } else {
                return taxFee;
            }
        } else {
            return 0;
        }
    }

    /**
     * Uses the same layering as the tax. tipActive gates the value, and actualFare false returns
     * tipFee. Otherwise an edit from setTipEdit wins, and failing that the tip field is taken as a
     * percent of subTotal. Example: tip 15 on subTotal 20 gives 3.
     */
    public double getTipValue() {
        if (tipActive) {
            if (actualFare) {
                if (tipEdit != -1) {
                    return tipEdit;
                } else {
                    return CurrencyNumberUtils.round(subTotal * tip / 100, 2);
                }
            } else {
                return tipFee;
            }
        } else {
            return 0;
        }
    }

    /**
     * Uses rushHourEdit unless it holds the -1 sentinel, and otherwise the stored rushHour.
     * rushHourActive is not checked here, so getSubTotal adds rushHour even when that flag is
     * false.
     */
    public double getRushHourEditValue() {
        double newRushHourValue = rushHour;
        if (rushHourEdit != -1) {
            newRushHourValue = rushHourEdit;
        }
        return newRushHourValue;
    }

    public void setTipEdit(double tipEdit) {
        this.tipEdit = tipEdit;
    }

    public void setRushHourEdit(double rushHourEdit) {
        this.rushHourEdit = rushHourEdit;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    /**
     * With actualFare false, the precomputed promoAmount is used. Otherwise a subTotal or
     * couponValue of 0 or below gives 0. A couponType of "amount" in any case makes couponValue
     * flat, and any other type, including null, makes it a percent of subTotal. The null case here
     * differs from tech fee and commission, where a null type means a flat amount.
     */
    public double getPromoValueBaseOnSubTotal() {
        if (actualFare) {
            if (subTotal <= 0 || couponValue <= 0) {
                return 0;
            } else {
                if ("amount".equalsIgnoreCase(couponType)) {
                    return couponValue;
                } else {
                    return CurrencyNumberUtils.round(subTotal * couponValue/100, 2);
                }
            }
        } else {
            return promoAmount;
        }
    }

    public double getTechFee() {
        return techFee;
    }

    /**
     * Rebuilds the subtotal from fare plus the rush hour value, edited or stored. It adds
     * heavyTraffic only when isNight is true, then adds the two passed amounts; the stored
     * otherFees field is not used. The result overwrites the subTotal field, which changes what
     * every percentage getter returns afterwards. Example: fare 20, rush hour 3, heavyTraffic 2,
     * isNight true, nightAmount 1 and otherFees 4 give 30.
     */
    public double getSubTotal(boolean isNight, double nightAmount, double otherFees) {
        double subTotal = fare + getRushHourEditValue();
        if(isNight){
            subTotal = subTotal + heavyTraffic;
        }
        subTotal = subTotal + nightAmount + otherFees;
        this.subTotal = subTotal;
        return subTotal;
    }


    /**
     * Calls getSubTotal in its own statement first, so the tax, tip, tech fee and commission added
     * after it are computed on the fresh subtotal. No promo is subtracted, and the result is not
     * limited to zero or above.
     */
    public double getTotalReceiptWithOutPromo(boolean isNight, double nightAmount, double techFee, double otherFees) {
        double subTotal = getSubTotal(isNight, nightAmount, otherFees);
        return subTotal + getTaxValueBaseOnSubTotal() + getTipValue() + getTechFeeValue() + getCommissionValue();
    }

    // total = fare + airportSurcharge + meetDriverFee + otherFee + taxValue + tipValue + techFeeValue + commissionValue - promo, never below zero
    public double getTotal(double fare, boolean isHighTraffic, double otherFee) {
        double total = fare;
        // isHighTraffic gates airportSurcharge, while heavyTraffic is only added in getSubTotal
        // under isNight. meetDriverFee likewise depends on meetDriverActive.
        if (isHighTraffic) {
            total += airportSurcharge;
        }
        if(meetDriverActive) {
            total += meetDriverFee;
        }
        total += otherFee;
        // These getters read the stored subTotal, not the fare argument, so call getSubTotal(...)
        // first when the base has changed. Example: fare 30, tax 3, promo 5 and no other charges
        // give 30 + 3 - 5 = 28, while a promo of 40 would make the sum negative and 0 is returned.
        total = total + getTaxValueBaseOnSubTotal() + getTipValue() + getTechFeeValue() + getCommissionValue() - getPromoValueBaseOnSubTotal();
        if (total >= 0) {
            return total;
        }
        return 0;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public boolean isEditBasicFare() {
        return editBasicFare;
    }
    public void setEditBasicFare(boolean editBasicFare) {
        this.editBasicFare = editBasicFare;
    }

    public boolean isEditTip() {
        return editTip;
    }
    public void setEditTip(boolean editTip) {
        this.editTip = editTip;
    }
}
