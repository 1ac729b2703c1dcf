/*
 * Builds the dialog in which a driver edits a pending receipt: basic fare, other fee and note,
 * and, where the receipt or booking enables them, rush hour, heavy traffic and additional
 * services. The constructor fills and hides rows from the receipt, its booking and the owning
 * PendingReceiptFragment. Setting the fare text there already runs the text handler and so the
 * first updateSubTotal. While a field is unfocused, each text change is reformatted as currency
 * and the subtotal recomputed. The confirm button turns the field texts back into amounts and
 * hands them to the fragment; show() must be used for that button to get its handler.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.mivitra.yepdrive.driver.R;

import unnamed.Booking;
import unnamed.CurrencyNumberUtils;
import unnamed.LocalDataStore;
import unnamed.TripFare;

public class ReceiptPendingDialog extends AlertDialog.Builder {

    @BindView(R.id.chbHeavyTraffic)
    CheckBox chbHeavyTraffic;
    @BindView(R.id.tvRushHour)
    TextView tvRushHour;
    @BindView(R.id.tvAddlServicesFee)
    TextView tvAddServicesFee;
    @BindView(R.id.llRushHour)
    LinearLayout llRushHour;
    @BindView(R.id.llAddlServices)
    LinearLayout llAddServices;
    @BindView(R.id.llOthersFee)
    LinearLayout llOthersFee;
    @BindView(R.id.llHeavyTraffic)
    LinearLayout llHeavyTraffic;
    @BindView(R.id.edtOtherFee)
    EditText edtOtherFee;
    @BindView(R.id.edtOtherFeeDetail)
    EditText edtOtherFeeDetail;
    @BindView(R.id.edtFare)
    EditText edtFare;
    @BindView(R.id.tvSubTotal)
    TextView tvSubTotal;
    @BindView(R.id.tvSubTotalMinimum)
    TextView tvSubTotalMinimum;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.view5)
    View view5;
    @BindView(R.id.view6)
    View view6;
    @BindView(R.id.view8)
    View view8;

    /**
     * Taken from the fragment; source of the currency, the row flags and the surcharge settings.
     */
    private TripFare receipt;
    private String currencyIso;
    private Booking booking;
    private PendingReceiptFragment pendingFragment;
    /**
     * Last text formatted into edtFare, put back when formatText rejects the input; lastOtherText
     * does the same for edtOtherFee.
     */
    private String lastFareText;
    private String lastOtherText;
    // Set while the text is rewritten programmatically, so the resulting change event is skipped
    private boolean ignoreTextChange;
    /**
     * True while the field has focus; the text handlers skip formatting then, and confirm releases
     * focus first.
     */
    private boolean fareFocused;
    private boolean otherFocused;
    /**
     * Created on the first show() and reused afterwards; dismissDialog and onAdditionalClick
     * cancel it.
     */
    private AlertDialog alertDialog;

    /**
     * The booking is looked up in LocalDataStore by the receipt's booking id and supplies
     * isServiceActive and the services list.
     */
    ReceiptPendingDialog(PendingReceiptFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.receipt_pending_dialog, null, false);
        ButterKnife.bind(this, dialogView);
        this.setView(dialogView);
        pendingFragment = fragment;
        receipt = pendingFragment.getReceipt();
        booking = LocalDataStore.getInstance(pendingFragment.getActivity()).getBooking(receipt.getBookId());
        currencyIso = receipt.getCurrencyISO();
        if (booking.isServiceActive()) {
            llAddServices.setVisibility(View.VISIBLE);
            view8.setVisibility(View.VISIBLE);
            tvAddServicesFee.setText(CurrencyNumberUtils.roundNumber(currencyIso, pendingFragment.getServiceFee()));
        }
        //hide if traffic off
        if (receipt.isHeavyTrafficActive()) {
            chbHeavyTraffic.setChecked(pendingFragment.isHeavyTraffic());
        } else {
            llHeavyTraffic.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }
        //hide if rush hour off
        if (receipt.isRushHourActive())
            tvRushHour.setText(CurrencyNumberUtils.roundNumber(currencyIso, receipt.getRushHour()));
        else {
            llRushHour.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }
        //hide if fee off
        if (receipt.isOtherFeeActive())
            edtOtherFee.setText(CurrencyNumberUtils.roundNumber(currencyIso, pendingFragment.getOther()));
        else {
            llOthersFee.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
        }

        edtFare.setText(CurrencyNumberUtils.roundNumber(currencyIso, receipt.getFare()));

        // Fields the receipt does not allow editing are made unfocusable, so they cannot be typed
        // in.
        if (!receipt.isEditBasicFare()) {
            edtFare.setFocusable(false);
            edtFare.setFocusableInTouchMode(false);
        }
        if (!receipt.isEditOtherFees()) {
            edtOtherFee.setFocusable(false);
            edtOtherFee.setFocusableInTouchMode(false);
        }
        //add other notes
        if (receipt.isAddNote()) {
            edtOtherFeeDetail.setVisibility(View.VISIBLE);
            view6.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pendingFragment.getOtherFeesDetails()))
                edtOtherFeeDetail.setText(pendingFragment.getOtherFeesDetails());
        }
        // Null listeners only create the buttons; the positive one gets its real handler in
        // setupDialogButtons.
        setPositiveButton(R.string.yes, null);
        setNegativeButton(R.string.cancel, null);
        dialogView.requestFocus();
    }

    /**
     * The show listener is set on every call, so the confirm handler is attached each time the
     * dialog appears.
     */
    @Override
    public AlertDialog show() {
        if (alertDialog == null)
            alertDialog = super.create();
        alertDialog.setOnShowListener(this::setupDialogButtons);
        alertDialog.show();
        return alertDialog;
    }

    private void setupDialogButtons(DialogInterface dialog) {
        // Replacing the button's own click listener after showing means a tap no longer closes the
        // dialog by itself; it stays open until dismissDialog or a cancel.
        Button confirmButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View v) {
        // Each number read from a field is divided by this per-currency divisor; with a divisor of
        // 100, the text 1250 gives 12.5.
        int digits = CurrencyNumberUtils.digits(receipt.getCurrencyISO());
        // Focus is released first, so the focus handler's formatEditText runs on the field before
        // its text is read.
        if (fareFocused)
            releaseFocus(edtFare);
        if (otherFocused)
            releaseFocus(edtOtherFee);

        String fare = CurrencyNumberUtils.getNumberOnly(edtFare.getText());
        // With other fees off, their field is ignored and 0 is used.
        String otherPayment = (receipt.isOtherFeeActive()) ? CurrencyNumberUtils.getNumberOnly(edtOtherFee.getText()) : "0";
        String servicesFee = CurrencyNumberUtils.getNumberOnly(tvAddServicesFee.getText());
        String rushHour = CurrencyNumberUtils.getNumberOnly(tvRushHour.getText());

        // An empty fare, other fee or services field counts as 0. An empty rush-hour text is not
        // replaced, so parsing it here would throw.
        if (TextUtils.isEmpty(servicesFee))
            servicesFee = "0";
        if (TextUtils.isEmpty(fare))
            fare = "0";
        if (TextUtils.isEmpty(otherPayment))
            otherPayment = "0";
        double Fare = Double.parseDouble(fare) / digits;
        double Other = Double.parseDouble(otherPayment) / digits;
        double othersFee = Double.parseDouble(servicesFee) / digits;
        double RushHour = 0;
        if (receipt.isRushHourActive())
            RushHour = Double.parseDouble(rushHour) / digits;
        // Heavy traffic is passed as the checkbox state, not as an amount.
        pendingFragment.applyReceiptEdit(chbHeavyTraffic.isChecked(), Fare, Other, othersFee, RushHour);
        pendingFragment.setOtherFeesDetails(edtOtherFeeDetail.getText().toString());
    }

    /**
     * Shows the new services amount rounded for the currency and recomputes the subtotal.
     */
    public void onServicesOK(double servicesFee) {
        tvAddServicesFee.setText(CurrencyNumberUtils.roundNumber(currencyIso, servicesFee));
        updateSubTotal();
    }

    private void updateSubTotal() {
        try {
            int digits = CurrencyNumberUtils.digits(receipt.getCurrencyISO());
            double fare = 0, rushHour = 0, other = 0, services;
            String rushHourStr;
            String fareStr = CurrencyNumberUtils.getNumberOnly(edtFare.getText());
            if (TextUtils.isEmpty(fareStr))
                fareStr = "0";
            String otherStr = (receipt.isOtherFeeActive()) ? CurrencyNumberUtils.getNumberOnly(edtOtherFee.getText()) : "0";
            if (TextUtils.isEmpty(otherStr))
                otherStr = "0";
            String servicesStr = CurrencyNumberUtils.getNumberOnly(tvAddServicesFee.getText());
            if (TextUtils.isEmpty(servicesStr))
                servicesStr = "0";
            // rushHour briefly holds the parsed fare text here; fare is that value divided by
            // digits.
            rushHour = Double.parseDouble(fareStr);
            fare = rushHour / digits;
            // For a percent surcharge, rush hour is computed from the fare instead of read from
            // its row: a fare of 25.0 with surcharge fee 10 gives 2.5, rounded to 2 places. It
            // counts as 0 when rush hour is off.
            if (!TextUtils.isEmpty(receipt.getSurchargeType()) && "percent".equalsIgnoreCase(receipt.getSurchargeType())) {
                double fareBasic = (fare * receipt.getSurchargeFee()) / 100;
                fareBasic = CurrencyNumberUtils.round(fareBasic, 2);
                rushHour = fareBasic;
                if (receipt.isRushHourActive())
                    rushHourStr = String.valueOf(rushHour);
                else
                    rushHourStr = "0";
            } else {
                if (receipt.isRushHourActive())
                    rushHourStr = CurrencyNumberUtils.getNumberOnly(tvRushHour.getText());
                else
                    rushHourStr = "0";
            }
            other = Double.parseDouble(otherStr);
            other = other / digits;
            // A percent amount is already in currency units, so it is only rounded; rush-hour text
            // is divided by digits like the other fields.
            if (!TextUtils.isEmpty(receipt.getSurchargeType()) && receipt.getSurchargeType().equalsIgnoreCase("percent"))
                rushHour = CurrencyNumberUtils.round(Double.parseDouble(rushHourStr), 2);
            else {
                rushHour = Double.parseDouble(rushHourStr);
                rushHour = rushHour / digits;
            }
            services = Double.parseDouble(servicesStr);
            services = services / digits;
            double heavyTraffic = 0;
            // Heavy traffic adds the receipt's amount as it stands, without the digits division.
            if (chbHeavyTraffic.isChecked())
                heavyTraffic = receipt.getHeavyTraffic();
            // Example: fare 25, rush hour 2.5, other 5, no traffic and no services give 32.5.
            double subTotal = fare + rushHour + other + heavyTraffic + services;
            subTotal = CurrencyNumberUtils.round(subTotal, 2);
            // Apply MINIMUM
            if (subTotal <= receipt.getMinimum()) {
                // Because the test is <=, a subtotal equal to the minimum also shows the note; a
                // minimum of 40 turns 32.5 into 40.
                subTotal = receipt.getMinimum();
                tvSubTotalMinimum.setVisibility(View.VISIBLE);
            } else {
                tvSubTotalMinimum.setVisibility(View.GONE);
            }
            tvSubTotal.setText(CurrencyNumberUtils.roundNumber(receipt.getCurrencyISO(), subTotal));
            // The computed percent rush hour is written back so its row shows it.
            if (!TextUtils.isEmpty(receipt.getSurchargeType()) && receipt.getSurchargeType().equalsIgnoreCase("percent"))
                tvRushHour.setText(CurrencyNumberUtils.roundNumber(receipt.getCurrencyISO(), rushHour));
        } catch (Exception ex) {
            // Any parse failure, such as non-numeric field text, is logged and the shown subtotal
            // stays as it was.
            ex.printStackTrace();
        }
    }

    @OnCheckedChanged(R.id.chbHeavyTraffic)
    void onHeavyTrafficChecked() {
        updateSubTotal();
    }

    @OnClick(R.id.llAddlServices)
    void onAdditionalClick() {
        // Hands the booking's services to the fragment and closes this dialog.
        pendingFragment.showAdditionalServices(booking.getServices());
        alertDialog.cancel();
    }

    @OnFocusChange(R.id.edtFare)
    void onFareFocusChange(boolean fareFocused) {
        // The fragment's formatEditText gets the field together with its new focus state.
        this.fareFocused = fareFocused;
        pendingFragment.formatEditText(edtFare, fareFocused);
    }

    @OnEditorAction(R.id.edtFare)
    boolean FareAction(int actionId) {
        // Returning false leaves the action to the keyboard's default handling after focus is
        // released.
        if (actionId == EditorInfo.IME_ACTION_DONE)
            releaseFocus(edtFare);
        return false;
    }

    /**
     * Focus is parked on the other-fee row before clearFocus, so the edit field loses it to a view
     * that is not an input and its focus handler runs with false.
     */
    private void releaseFocus(View edt) {
        llOthersFee.setFocusable(true);
        llOthersFee.setFocusableInTouchMode(true);
        llOthersFee.requestFocus();
        edt.clearFocus();
    }

    @OnTextChanged(value = R.id.edtFare, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onFareTextChanged(CharSequence s) {
        // Formatting runs only for changes made while the field is unfocused. The setText below
        // fires this handler again at once; that nested call finds ignoreTextChange set and only
        // resets it. While the user types in the focused field, the else branch runs and the text
        // stays as typed.
        if (!ignoreTextChange && !fareFocused) {
            ignoreTextChange = true;
            String entered = CurrencyNumberUtils.getNumberOnly(s.toString());
            String currencyIso = receipt.getCurrencyISO();
            // Only digits reach formatText, e.g. "12.50" becomes "1250".
            String fareText = entered.replaceAll("[^0-9]", "");
            String text;
            try {
                text = CurrencyNumberUtils.formatText(fareText, currencyIso);
            } catch (IllegalArgumentException ex) {
                text = lastFareText;
            }
            edtFare.setText(text);
            lastFareText = text;
            int start = edtFare.getText().length();
            // The cursor goes to the end, or, when the text starts with a digit, to the position
            // indexOfDigit returns.
            if (text.length() > 0 && Character.isDigit(text.charAt(0)))
                start = CurrencyNumberUtils.indexOfDigit(text);
            edtFare.setSelection(start);
            updateSubTotal();
        } else {
            ignoreTextChange = false;
        }
    }

    @OnFocusChange(R.id.edtOtherFee)
    void onOtherFocusChange(boolean otherFocused) {
        this.otherFocused = otherFocused;
        pendingFragment.formatEditText(edtOtherFee, otherFocused);
    }

    @OnEditorAction(R.id.edtOtherFee)
    boolean OtherAction(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE)
            releaseFocus(edtOtherFee);
        return false;
    }

    @OnTextChanged(value = R.id.edtOtherFee, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onOtherTextChanged(CharSequence s) {
        // Same flow as onFareTextChanged for the other-fee field, sharing the same
        // ignoreTextChange flag.
        if (!ignoreTextChange && !otherFocused) {
            ignoreTextChange = true;
            String entered = CurrencyNumberUtils.getNumberOnly(s.toString());
            String currencyIso = receipt.getCurrencyISO();
            String feeText = entered.replaceAll("[^0-9]", "");
            String text;
            try {
                text = CurrencyNumberUtils.formatText(feeText, currencyIso);
            } catch (IllegalArgumentException ex) {
                text = lastOtherText;
            }
            edtOtherFee.setText(text);
            lastOtherText = text;
            int start = edtOtherFee.getText().length();
            if (text.length() > 0 && Character.isDigit(text.charAt(0)))
                start = CurrencyNumberUtils.indexOfDigit(text);
            edtOtherFee.setSelection(start);
            updateSubTotal();
        } else {
            ignoreTextChange = false;
        }
    }

    /**
     * Cancels only a dialog that was created and is showing, so this can be called at any time.
     */
    void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
    }
}
