/*
 * Shows the result of a finished payment, built from the receipt JSON passed in the
 * "receipt_payment" intent extra. onCreate parses the ticket once. It fills the views and stores
 * bookId, customerId and canRate, which the click handlers read later. It also requests the
 * receipt email over the socket. Done and back lead to onDoneClick, which may send a rating and
 * then opens the main screen. The signature and print buttons reuse the stored booking id and
 * receipt.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.yepdrive.driver.R;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.BaseDriverActivity;
import unnamed.CurrencyNumberUtils;
import unnamed.DialogHelper;
import unnamed.ReceiptPrinter;
import unnamed.RequestJsonBuilder;
import unnamed.SocketRequest;
import unnamed.LocalDataStore;
import unnamed.RequestResult;

public class PaymentCompletedActivity extends BaseDriverActivity {

    @BindView(R.id.tvDes)
    TextView tvDes;

    @BindView(R.id.tvTotalCollected)
    TextView tvTotalCollected;

    @BindView(R.id.tvPaymentMethod)
    TextView tvPaymentMethod;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.btnPrint)
    Button btnPrint;
    @BindView(R.id.llRateDriver)
    LinearLayout llRateDriver;
    @BindView(R.id.btnTravelerSignature)
    Button btnTravelerSignature;
    @BindView(R.id.rgLike)
    RadioGroup mRadioGroup;
    @BindView(R.id.edtComment)
    EditText edtComment;

    @Inject ActionBar actionBar;

    /**
     * Holds the unwrapped receipt (the inner "response" object when present), which onPrintClick
     * passes to ReceiptPrinter.
     */
    JSONObject paymentReceipt;

    /**
     * Starts as like and is updated by the radio listener; the rating is sent as a like only when
     * this equals rbLike.
     */
    private int selectedRatingId = R.id.rbLike;

    /**
     * Copied from the ticket's "rating" flag. It gates the rating check and request in onDoneClick
     * and the check in onBackPressed.
     */
    private boolean canRate;
    private String customerId;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        actionBar.setTitle(getString(R.string.complete));
        actionBar.setDisplayHomeAsUpEnabled(false);
        Intent intent = getIntent();
        String p = intent.getStringExtra("receipt_payment");
        try {
            // Any parse failure or missing key below jumps to the Throwable catch, which skips the
            // remaining steps. Fields not reached keep their defaults, e.g. canRate false and
            // bookId null.
            paymentReceipt = new JSONObject(p);
            // Accepts the ticket either wrapped in "response" or given directly.
            if (paymentReceipt.has("response"))
                paymentReceipt = paymentReceipt.getJSONObject("response");

            JSONObject j = paymentReceipt.getJSONObject("ticket");
            String paidBy = j.getString("paidBy");
            // Exact, case-sensitive string match. Any unlisted value falls to the default, which
            // shows the same fleet-card text as "Fleet card".
            switch (paidBy){
                case "Cash":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_cash);
                    break;
                case "Corporate prepaid":
                case "Prepaid":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_pre_paid);
                    break;

                case "QR Code":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_qr_code);
                    break;

                case "Personal card":
                case "Credit":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_personal_card);
                    break;

                case "Corporate card":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_corporate_card);
                    break;

                case "Direct invoicing":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_direct_billing);
                    break;

                case "Apple pay":
                    tvPaymentMethod.setText(R.string.got_pay_apple);
                    break;

                case "Fleet card":
                case "External card":
                case "B2BTerminal":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_fleet_card);
                    break;

                case "mDispatcher card":
                case "Partner card":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_dispatcher_card));
                    break;
                case "Credit card (external)":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_credit_card);
                    break;

                default:
                    tvPaymentMethod.setText(R.string.you_get_paid_by_fleet_card);
                    break;
            }

            canRate = j.getBoolean("rating");
            customerId = j.getString("customerId");
            int pricingType = j.getInt("pricingType");
            boolean travellerSignature = j.getBoolean("travellerSignature");
            double totalCharged = j.getDouble("totalCharged");
            double total = j.getDouble("total");
            String currencyISO = j.getString("currencyISO");

            // Shown only for a partial capture. For example, total 50 and totalCharged 40 fill the
            // label with the charged amount first and the total second, each formatted by
            // roundNumber for the currency.
            if (total > totalCharged) {
                tvDes.setVisibility(View.VISIBLE);
                tvTotalCollected.setVisibility(View.VISIBLE);
                tvTotalCollected.setText(String.format(getString(R.string.total_preauth_detail), CurrencyNumberUtils.roundNumber(currencyISO, totalCharged), CurrencyNumberUtils.roundNumber(currencyISO, total)));
            }

            LocalDataStore settings = LocalDataStore.getInstance(this);
            // When prices are hidden or pricingType is 1, both the total and the rating block are
            // hidden. canRate keeps its value, so onDoneClick still runs its rating step.
            if ((settings.isHidePrice()) || (pricingType == 1)) {
                tvTotal.setVisibility(View.GONE);
                llRateDriver.setVisibility(View.GONE);
            } else {
                String total_json = CurrencyNumberUtils.roundNumber(j.getString("currencyISO"), j.getDouble("total"));
                tvTotal.setText(total_json);
                // Otherwise the rating block shows only if the ticket allows rating.
                llRateDriver.setVisibility(canRate?View.VISIBLE:View.GONE);
            }

            if (travellerSignature) {
                btnTravelerSignature.setVisibility(View.VISIBLE);
            } else {
                btnTravelerSignature.setVisibility(View.GONE);
            }

            // Without the extra this defaults to false and shows the generic payment-completed
            // toast. When true, the text depends on whether the payment was Apple pay.
            boolean completeFrom = intent.getBooleanExtra("completeFrom", false);
            if (completeFrom) {
                if (paidBy.equals("Apple pay")) {
                    DialogHelper.showToast(this, getString(R.string.pax_completed), true);
                } else DialogHelper.showToast(this, getString(R.string.cc_completed), true);
            } else {
                DialogHelper.showToast(this, getString(R.string.payment_completed), true);
            }
            String psgEmail = j.getString("psgEmail");
            // bookId is set only here. The rating request, the signature screen and the receipt
            // request below all use it.
            bookId = j.getString("bookId");
            settings.cleanTrackingAndMessage(bookId);
            JSONObject jsonReceipt = RequestJsonBuilder.getJSONSendReceipt(psgEmail, bookId, false);
            // The receipt mail request is sent with tag "sendMailApp"; onSocketResponse has an
            // empty body, so its reply is not acted on.
            callSocket(new SocketRequest(jsonReceipt, "sendMailApp", this));
            btnPrint.setVisibility(settings.isRequireHardwareMeter() ? View.VISIBLE : View.GONE);
        }catch (Throwable th){
            th.printStackTrace();
        }
        // Registered outside the try, so the rating choice is tracked even when parsing failed.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onLikeChecked(group, checkedId));
    }

    private void onLikeChecked(RadioGroup group, int checkedId) {
        selectedRatingId = checkedId;
    }

    String bookId;
    @Override
    public void onSocketResponse(String tag, RequestResult response) {

    }

    @Override
    public void onBackPressed() {
        // Back also runs the Done logic; a dislike without a comment keeps this screen open,
        // otherwise the default back handling is asked to finish this screen first.
        if (canRate && selectedRatingId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())) {
            // With a dislike and no comment, onDoneClick shows the feedback error toast and
            // returns without navigating.
            onDoneClick();
            return;
        }
        super.onBackPressed();
        onDoneClick();
    }

    /**
     * A dislike with an empty comment stops here with an error toast. Otherwise a rating request
     * is sent when canRate is true. In every case that passes the check, the main activity is then
     * started with ActionEvent(1).
     */
    @OnClick(R.id.btnDone)
    protected void onDoneClick() {
        if (canRate) {
            if (selectedRatingId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())) {
                DialogHelper.showToast(this, R.string.error_input_feed_back, true);
                return;
            }
            JSONObject jsonObject = RequestJsonBuilder.getJSONLike(bookId, selectedRatingId == R.id.rbLike, edtComment.getText().toString(), customerId);
            SocketRequest message = new SocketRequest(jsonObject, "rating", this);
            message.setMode(15);
            callSocket(message);
        }
        startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
    }

    @OnClick(R.id.btnTravelerSignature)
    protected void onSignatureClick() {
        Intent it = new Intent(this, SignatureActivity.class);
        // The extra key is "bookID"; it carries null if onCreate failed before bookId was read.
        it.putExtra("bookID", bookId);
        startActivity(it);
    }

    @OnClick(R.id.btnPrint)
    protected void onPrintClick() {
        // The printer gets the stored receipt and the activity's bus; the created object is not
        // kept in a field.
        new ReceiptPrinter(this, paymentReceipt, null, bus);
    }

    // Layout resource used for this screen
    @Override
    public int getLayoutResId() {
        return R.layout.payment_completed_activity;
    }
}
