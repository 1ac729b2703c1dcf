/*
 * Builds one report row per RideEarning, filling fare, fees, taxes, earnings, payment type and
 * date from the trip and hiding optional fee lines. getView inflates item_report_detail only when
 * no recycled view is offered and caches its widgets in a ReportItemHolder tag. Every amount is
 * formatted with the trip's currency ISO through CurrencyNumberUtils. Which optional lines stay
 * visible depends on two sources: flags in the LocalDataStore singleton for transaction fee and
 * driver deduction, and the RideReceipt given to setReportModel for the rest. setReportModel
 * therefore has to be called before the list asks for rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

import java.util.List;

public class ReportDetailAdapter extends ArrayAdapter<RideEarning> {
    private Context context;
    /**
     * Receipt settings that decide which optional fee rows appear. It stays null until
     * setReportModel is called, and getView dereferences it for every row.
     */
    private RideReceipt reportModel;

    /**
     * Passes 0 as the layout since getView inflates item_report_detail itself. Context must be an
     * Activity for the inflater cast in getView.
     */
    public ReportDetailAdapter(Context context, List<RideEarning> tripList) {
        super(context, 0, tripList);
        this.context = context;
    }

    /**
     * Builds one row in three steps: obtain or inflate the view, copy the trip's values into text
     * views, then apply the visibility checks. Nothing here changes the trip.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ReportItemHolder holder;
        // Widgets are looked up only when a row is first inflated; recycled rows reuse the holder
        // from the view tag.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.item_report_detail, parent, false);

            holder = new ReportItemHolder();
            holder.date = view.findViewById(R.id.tvItemDate);
            holder.receiptNo = view.findViewById(R.id.tvItemNoReceipt);
            holder.fare = view.findViewById(R.id.tvItemFare);
            holder.promo = view.findViewById(R.id.tvItemPromo);
            holder.partnerCommission = view.findViewById(R.id.tvItemBFee);
            holder.total = view.findViewById(R.id.tvItemTotal);
            holder.heavyTraffic = view.findViewById(R.id.tvItemTraffic);
            holder.rushHour = view.findViewById(R.id.tvItemRush);
            holder.tip = view.findViewById(R.id.tvItemTip);
            holder.airportSurcharge = view.findViewById(R.id.tvItemSur);
            holder.paidBy = view.findViewById(R.id.tvItemPaidby);
            holder.otherFees = view.findViewById(R.id.tvItemOtherFees);
            holder.techFee = view.findViewById(R.id.tvItemTechFee);
            holder.tax = view.findViewById(R.id.tvItemTax);
            holder.subtotal = view.findViewById(R.id.tvItemSubtotal);
            holder.meetDriver = view.findViewById(R.id.tvItemMeetDriver);

            holder.netEarning = view.findViewById(R.id.tvItemNetEarning);
            holder.ridePayment = view.findViewById(R.id.tvItemRidePay);
            holder.grossEarning = view.findViewById(R.id.tvItemGrossEarning);
            holder.transactionFee = view.findViewById(R.id.tvItemTransactionFee);
            holder.tollFee = view.findViewById(R.id.tvItemTollFee);
            holder.driverDeduction = view.findViewById(R.id.tvItemDeduction);
            holder.addlFees = view.findViewById(R.id.tvItemAddlFees);

            // Each optional amount has a row container beside its value view, so both can be
            // hidden together.
            holder.techFeeRow = view.findViewById(R.id.vTF);
            holder.airportRow = view.findViewById(R.id.vSur);
            holder.taxRow = view.findViewById(R.id.vTa);
            holder.heavyTrafficRow = view.findViewById(R.id.vHv);
            holder.otherFeeRow = view.findViewById(R.id.vOt);
            holder.rushHourRow = view.findViewById(R.id.vRh);
            holder.meetDriverRow = view.findViewById(R.id.vMeet);
            holder.tipRow = view.findViewById(R.id.vTip);
            holder.transactionFeeRow = view.findViewById(R.id.vItemTSF);
            holder.tollFeeRow = view.findViewById(R.id.vTollF);
            holder.driverDeductionRow = view.findViewById(R.id.vItemDeduc);
            holder.addlFeesRow = view.findViewById(R.id.vAddl);

            view.setTag(holder);
        } else {
            holder = (ReportItemHolder) view.getTag();
        }

        // Values are read once into locals, so the same amount can be written before and inside
        // the visibility checks.
        RideEarning trip = getItem(position);
        // A null trip stops here when assertions are on, otherwise at the first getter call below.
        assert trip != null;
        double tip = trip.getTip();
        double fare = trip.getFare();
        double partnerCommission = trip.getPartnerCommission();
        double rushHour = trip.getRushHour();
        double heavyTraffic = trip.getHeavyTraffic();
        double promoAmount = trip.getPromoAmount();
        double airportSurcharge = trip.getAirportSurcharge();
        double total = trip.getTotal();
        double meetDriver = trip.getMeetDriverFee();
        double netEarning = trip.getNetEarning();
        double ridePayment = trip.getRidePayment();
        double grossEarning = trip.getGrossEarning();
        double transactionFee = trip.getTransactionFee();
        double tollFee = trip.getTollFee();
        double driverDeduc = trip.getDriveDeduction();
        // The amount shown as additional fees is the trip's service fee.
        double addlFees = trip.getServiceFee();

        // Every amount in the row is formatted with this trip's currency ISO through
        // roundNumberNoISO.
        String isoCurrency = trip.getCurrencyISO();
        // The completion time supplies the date column.
        String date = DateFormatter.formatDateReport(trip.getCompletedTime(), context);
        String bookId = trip.getBookId();

        holder.date.setText(date);
        // The receipt number column shows the booking id.
        holder.receiptNo.setText(bookId);
        holder.fare.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, fare));
        holder.partnerCommission.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, partnerCommission));
        holder.promo.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, promoAmount));
        holder.total.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, total));
        holder.heavyTraffic.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, heavyTraffic));
        holder.rushHour.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, rushHour));
        holder.airportSurcharge.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, airportSurcharge));
        // Paid-by shows a localized string chosen from the raw payment code, not the code itself.
        holder.paidBy.setText(this.paymentTypeResId(trip.getPaidBy()));
        holder.otherFees.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, trip.getOtherFee()));
        holder.meetDriver.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, meetDriver));

        holder.netEarning.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, netEarning));
        holder.ridePayment.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, ridePayment));
        holder.grossEarning.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, grossEarning));
        holder.tax.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, trip.getTax()));
        holder.subtotal.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, trip.getSubTotal()));

        // Transaction fee and driver deduction visibility come from locally stored flags read for
        // each row, not from the receipt model.
        LocalDataStore lds = LocalDataStore.getInstance(context);
        if (lds.isShowTransactionFee()) {
            holder.transactionFee.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, transactionFee));
        } else {
            // Both the row container and its value view are set to GONE so the line collapses.
            holder.transactionFeeRow.setVisibility(View.GONE);
            holder.transactionFee.setVisibility(View.GONE);
        }

        // Same pattern for driver deduction: its text is written only when the stored flag is on.
        if (lds.isShowDriverDeduc()) {
            holder.driverDeduction.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, driverDeduc));
        } else {
            holder.driverDeductionRow.setVisibility(View.GONE);
            holder.driverDeduction.setVisibility(View.GONE);
        }

        // The remaining optional amounts follow one pattern: if the receipt model marks the item
        // active, its value is written; otherwise its row and value are hidden. A null reportModel
        // throws NullPointerException here.
        if (reportModel.isTechFeeActive()) {
            holder.techFee.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, trip.getTechFee()));
        } else {
            holder.techFeeRow.setVisibility(View.GONE);
            holder.techFee.setVisibility(View.GONE);
        }
        // Airport, tax, heavy traffic, other fee and rush hour amounts were also written earlier,
        // so for them this check chiefly controls visibility.
        if (reportModel.isAirportActive()) {
            holder.airportSurcharge.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, airportSurcharge));
        } else {
            holder.airportRow.setVisibility(View.GONE);
            holder.airportSurcharge.setVisibility(View.GONE);
        }
        if (reportModel.isTaxActive()) {
            holder.tax.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, trip.getTax()));
        } else {
            holder.taxRow.setVisibility(View.GONE);
            holder.tax.setVisibility(View.GONE);
        }
        if (reportModel.isHeavyTrafficActive()) {
            holder.heavyTraffic.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, heavyTraffic));
        } else {
            holder.heavyTrafficRow.setVisibility(View.GONE);
            holder.heavyTraffic.setVisibility(View.GONE);
        }
        if (reportModel.isOtherFeeActive()) {
            holder.otherFees.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, trip.getOtherFee()));
        } else {
            holder.otherFeeRow.setVisibility(View.GONE);
            holder.otherFees.setVisibility(View.GONE);
        }
        if (reportModel.isRushHourActive()) {
            holder.rushHour.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, rushHour));
        } else {
            holder.rushHourRow.setVisibility(View.GONE);
            holder.rushHour.setVisibility(View.GONE);
        }

        // The meet-driver fee follows the same active-or-hide rule using its own flag.
        if (reportModel.isMeetDriverActive()) {
            holder.meetDriver.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, meetDriver));
        } else {
            holder.meetDriverRow.setVisibility(View.GONE);
            holder.meetDriver.setVisibility(View.GONE);
        }

        // Tip is written only here, unlike the amounts set before the checks.
        if (reportModel.isTipActive()) {
            holder.tip.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, tip));
        } else {
            holder.tipRow.setVisibility(View.GONE);
            holder.tip.setVisibility(View.GONE);
        }

        // Toll and service fees are likewise written only when active.
        if (reportModel.isTollFeeActive()) {
            holder.tollFee.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, tollFee));
        } else {
            holder.tollFeeRow.setVisibility(View.GONE);
            holder.tollFee.setVisibility(View.GONE);
        }

        if (reportModel.isServiceActive()) {
            holder.addlFees.setText(CurrencyNumberUtils.roundNumberNoISO(isoCurrency, addlFees));
        } else {
            holder.addlFeesRow.setVisibility(View.GONE);
            holder.addlFees.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Maps a payment or outcome code from the trip to a string resource id by exact match. Several
     * codes share one label: "mDispatcher card" and "Partner card" both give mDispatcher_card,
     * while "Fleet card", "B2BTerminal" and "External card" all give fleet_card.
     */
    private int paymentTypeResId(String code) {
        int resId;
        // Switching on a String calls hashCode on it, so a null code throws NullPointerException.
        switch (code) {
            case "Cash":
                resId = R.string.text_cash;
                break;
            case "Credit":
                resId = R.string.personal_card;
                break;
            // Codes are compared exactly as sent, including spaces and capitals.
            case "mDispatcher card":
                resId = R.string.mDispatcher_card;
                break;
            case "No show":
                resId = R.string.noshow;
                break;
            case "Canceled by passenger":
                resId = R.string.canceled_by_passenger;
                break;
            case "Canceled by driver":
                resId = R.string.canceled_by_driver;
                break;
            case "Canceled by dispatch":
                resId = R.string.cancel_by_dispatch;
                break;
            case "Partner card":
                resId = R.string.mDispatcher_card;
                break;
            case "Fleet card":
                resId = R.string.fleet_card;
                break;
            case "Incident":
                resId = R.string.incident;
                break;
            case "Canceled by CC":
                resId = R.string.canceled_by_cc;
                break;
            case "Canceled by partner":
                resId = R.string.canceled_by_partner;
                break;
            case "B2BTerminal":
                resId = R.string.fleet_card;
                break;
            case "Canceled by mDispatcher":
                resId = R.string.cancel_by_mdispatch;
                break;
            case "Direct invoicing":
                resId = R.string.direct_billing;
                break;
            case "Corporate card":
                resId = R.string.corporate_card;
                break;
            case "Canceled by Corporate Admin":
                resId = R.string.corp_cancel;
                break;
            // Both codes fall through to the same corporate_prepaid label, so "Prepaid" reads the
            // same as "Corporate prepaid".
            case "Corporate prepaid":
            case "Prepaid":
                resId = R.string.corporate_prepaid;
                break;
            case "QR Code":
                resId = R.string.qr_code;
                break;
            case "Canceled by Web Booking":
                resId = R.string.cancelled_by_wb;
                break;
            case "Apple pay":
                resId = R.string.pay_with_apple_pay;
                break;
            case "Credit card (external)":
                resId = R.string.credit_external;
                break;
            case "External card":
                resId = R.string.fleet_card;
                break;
            // Any code not listed, such as "cash" in lower case, shows the complete string.
            default:
                resId = R.string.complete;
                break;
        }
        return resId;
    }


    /**
     * Must be called before the list first requests a row, since getView reads every optional-row
     * flag from this model. Replacing it affects only rows bound afterwards.
     */
    public void setReportModel(RideReceipt model) {
        this.reportModel = model;
    }

    /**
     * Holds every text view and row container for one inflated row, stored as its tag.
     */
    public class ReportItemHolder {
        TextView date, receiptNo, fare, promo, partnerCommission, total, airportSurcharge, heavyTraffic, rushHour, tax, subtotal,
                tip, paidBy, otherFees, techFee, meetDriver, netEarning, ridePayment, grossEarning, transactionFee, tollFee,
                driverDeduction, addlFees;
        /**
         * Row containers paired with the optional amounts, hidden when that amount is turned off.
         */
        View techFeeRow, airportRow, taxRow, heavyTrafficRow, otherFeeRow, rushHourRow, meetDriverRow, tipRow,
                transactionFeeRow, tollFeeRow, driverDeductionRow, addlFeesRow;
    }
}
