/*
 * Shows the fare breakdown of one trip and lets the driver e-mail or print it. The trip arrives in
 * the launching intent as a serialized TripFare. onCreate reads it once and fills the screen,
 * hiding each fee row whose active flag is off. That same receipt then feeds the subtotal dialog,
 * the services list dialog, the printer and the e-mail request. The subtotal dialog is kept in a
 * field so the services dialog can reopen it on Back. E-mail goes out as a "sendMailApp" socket
 * request; its answer arrives in onSocketResponse, which reads the address saved when the request
 * was sent.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.yepdrive.driver.R;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimationHelper;
import unnamed.BaseDriverActivity;
import unnamed.CurrencyNumberUtils;
import unnamed.DialogHelper;
import unnamed.EmailValidator;
import unnamed.LocalDataStore;
import unnamed.ReceiptPrinter;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.ServiceFeeAdapter;
import unnamed.SocketRequest;
import unnamed.TripFare;

public class ReceiptDetailActivity extends BaseDriverActivity {

    @Inject
    ActionBar actionBar;

    @BindView(R.id.tbScrollReceipt)
    TableLayout tbScrollReceipt;
    @BindView(R.id.llSrc)
    LinearLayout llSrc;
    @BindView(R.id.ivScrollReceiptDetail)
    ImageView ivScrollReceiptDetail;

    /**
     * Holds the most recent subtotal breakdown dialog. It is replaced on every subtotal tap and
     * shown again when the services list is dismissed.
     */
    AlertDialog dialog;
    private TripFare receipt;
    /**
     * Holds the address of the last send attempt, so the success toast in onSocketResponse can
     * name it.
     */
    private String email;
    /**
     * Tracks whether the receipt table is scrolled. It is passed to the scroll animation, then
     * flipped by updateScrollArrow and also by tapping the e-mail field.
     */
    private boolean scrolled = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrolled = false;
        // The launching intent must carry a TripFare under "receipt", because showReceipt
        // dereferences it straight away.
        receipt = (TripFare) getIntent().getSerializableExtra("receipt");
        showReceipt();
    }
    /**
     * Every amount is formatted with the receipt's currency ISO code. Optional rows are set to
     * GONE rather than showing zero, so a disabled fee leaves no blank line.
     */
    private void showReceipt() {
        String currencyUnit = receipt.getCurrencyISO();

        actionBar.setTitle(getString(R.string.bookID) + ": " + receipt.getBookId());

        ((TextView)findById(R.id.tvAddressFromReceiptDetail)).setText(receipt.getPickup());
        ((TextView)findById(R.id.tvAddressToReceiptDetail)).setText(receipt.getDestination());

        // The placeholder name "--- ---" leaves the customer field as laid out. A real name is
        // shown, but it is replaced by the cab-hailing label when the booking source is exactly
        // "Car-hailing".
        if(!receipt.getCustomerName().equals("--- ---")){
            ((TextView)findById(R.id.tvCustomer)).setText(receipt.getCustomerName());
            if ("Car-hailing".equals(receipt.getBookFrom())) {
                ((TextView)findById(R.id.tvCustomer)).setText(R.string.cab_hailing);
            }
        }

        ((TextView)findById(R.id.tvStatus)).setText(receipt.getPaiByString());

        ((TextView)findById(R.id.tvSubtotal)).setText(CurrencyNumberUtils.roundNumber(currencyUnit,  receipt.getSubTotal()));
        ((TextView)findById(R.id.tvTaxReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit, receipt.getTax()));
        ((TextView)findById(R.id.tvFareReceiptDetail)).setText(CurrencyNumberUtils.roundNumber(currencyUnit,  receipt.getFare()));
        ((TextView)findById(R.id.tvPromotionReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit,  receipt.getPromoAmount()));
        ((TextView)findById(R.id.tvTotalCloseReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit,  receipt.getTotal()));

        if(receipt.isTechFeeActive()) {
            ((TextView)findById(R.id.tvTechFeeReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit,  receipt.getTechFee()));
        } else {
            findById(R.id.rlTF).setVisibility(View.GONE);
        }

        // Handle booking fee
        if (receipt.isBookingFeeActive()
                || "Partner".equalsIgnoreCase(receipt.getBookFrom())
                || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())) {
            ((TextView)findById(R.id.tvBookingFee)).setText(CurrencyNumberUtils.roundNumber(currencyUnit,  receipt.getPartnerCommission()));
        } else {
            // This row is hidden only when booking fees are off and the source is neither Partner
            // nor mDispatcher, compared ignoring case. Otherwise it shows the partner commission,
            // not a separate booking fee value.
            findById(R.id.rlBookingFee).setVisibility(View.GONE);
        }
        if (receipt.isTaxActive()) {
            ((TextView)findById(R.id.tvTaxReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit,  receipt.getTax()));
        } else {
            findById(R.id.rlTax).setVisibility(View.GONE);
        }

        // Only a minimum flag of exactly 1 shows the minimum-fare note; any other value hides it.
        if (receipt.getIsMinimum() == 1) {
            findById(R.id.tvMinimum).setVisibility(View.VISIBLE);
        } else {
            findById(R.id.tvMinimum).setVisibility(View.GONE);
        }

        if (receipt.isTipActive()) {
            ((TextView)findById(R.id.tvTipReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit,  receipt.getTip()));
        } else {
            findById(R.id.rlTipRCDT).setVisibility(View.GONE);
        }
        if (receipt.isAirportActive()) {
            ((TextView)findViewById(R.id.tvAirportFeeReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit, receipt.getAirportSurcharge()));
        } else {
            findViewById(R.id.rlAF).setVisibility(View.GONE);
        }
        // Handle meet driver fee
        if (receipt.isMeetDriverActive()) {
            ((TextView)findViewById(R.id.tvMeetDriverFeeReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit, receipt.getMeetDriverFee()));
        } else {
            findViewById(R.id.rlMD).setVisibility(View.GONE);
        }
        if (receipt.isTollFeeActive()) {
            ((TextView)findViewById(R.id.tvTollFeeReceipt)).setText(CurrencyNumberUtils.roundNumber(currencyUnit, receipt.getTollFee()));
        } else {
            findViewById(R.id.rlTollF).setVisibility(View.GONE);
        }
    }

    /**
     * Both the arrow and its container toggle the scroll. The animation receives the state from
     * before the flip.
     */
    @OnClick({R.id.ivScrollReceiptDetail, R.id.llSrc})
    protected void onScrollClick() {
        AnimationHelper.scrollView(tbScrollReceipt, llSrc, ivScrollReceiptDetail, scrolled);
        scrolled = updateScrollArrow();
    }
    /**
     * Sets the arrow for the current state and returns its negation. From false it shows the down
     * arrow and the caller stores true; from true it shows the up arrow and stores false.
     */
    boolean updateScrollArrow() {
        if (scrolled) {
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.up_scr);
        }
        else {
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.down_src);
        }
        return !scrolled;
    }

    /**
     * Taps on these rows are consumed and do nothing.
     */
    @OnClick({R.id.trStatus,R.id.trCustomer,R.id.view1})
    void onStatusClick() {}

    /**
     * A fresh breakdown dialog is inflated on every tap, so the visibility set below starts from
     * the layout's defaults each time.
     */
    @OnClick(R.id.llSubtotal)
    void onSubTotalClick(){
        AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        View receiptDialog = getLayoutInflater().inflate(R.layout.receipt_detail_dialog, null, false);
        builder.setView(receiptDialog);
        String currencyISO=receipt.getCurrencyISO();
        ((TextView)receiptDialog.findViewById(R.id.tvBasicFare)).setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getFare()));
        ((TextView)receiptDialog.findViewById(R.id.tvSubTotal)).setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getSubTotal()));
        // The additional-fee row and its divider appear only when services are active. That row is
        // also the tap target for the itemised service list.
        if (receipt.isServiceActive()) {
            receiptDialog.findViewById(R.id.llAddlFee).setVisibility(View.VISIBLE);
            receiptDialog.findViewById(R.id.viewADLF).setVisibility(View.VISIBLE);
            ((TextView)receiptDialog.findViewById(R.id.tvAddlFee)).setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getServiceFee()));
        } else {
            receiptDialog.findViewById(R.id.llAddlFee).setVisibility(View.GONE);
            receiptDialog.findViewById(R.id.viewADLF).setVisibility(View.GONE);
        }
        if (receipt.getIsMinimum() == 1) {
            receiptDialog.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
        } else {
            receiptDialog.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);
        }
        if (receipt.isHeavyTrafficActive()) {
            ((TextView)receiptDialog.findViewById(R.id.tvSurchg)).setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getHeavyTraffic()));
        } else {
            receiptDialog.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            receiptDialog.findViewById(R.id.viewHT).setVisibility(View.GONE);
        }
        if (receipt.isOtherFeeActive()) {
            ((TextView)receiptDialog.findViewById(R.id.tvOtherFee)).setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getOtherFees()));
        } else {
            receiptDialog.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            receiptDialog.findViewById(R.id.viewOF).setVisibility(View.GONE);
        }
        if (receipt.isRushHourActive()) {
            ((TextView)receiptDialog.findViewById(R.id.tvRushHour)).setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getRushHour()));
        } else {
            receiptDialog.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            receiptDialog.findViewById(R.id.viewRH).setVisibility(View.GONE);
        }
        // The Close button gets a null listener here. Its real handler is attached once the dialog
        // is showing, because AlertDialog buttons are only available after show.
        builder.setNegativeButton(getString(R.string.close), null);
        // The dialog is stored in the field before show, so the show listener and the services
        // dialog both reach this instance.
        dialog = builder.create();
        dialog.setOnShowListener(di -> setDialogCancelListener(di));
        // This listener is attached even when the row is hidden. It only opens the list when
        // services exist.
        receiptDialog.findViewById(R.id.llAddlFee).setOnClickListener(view -> onAddlFeeClick(view));
        dialog.show();
    }

    /**
     * Reaches the Close button through the dialog field rather than di. When called from the show
     * listener, both refer to the same dialog.
     */
    private void setDialogCancelListener(DialogInterface di) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> cancelDialog(di, view));
    }

    private static void cancelDialog(DialogInterface di, View view) {
        di.cancel();
    }

    /**
     * Does nothing when the service list is null or empty. Otherwise it opens the list and cancels
     * the breakdown dialog, which stays in the field so it can be shown again.
     */
    private void onAddlFeeClick(View view) {
        if (receipt.getServices() != null && receipt.getServices().size() > 0){
            showServicesDialog();
            dialog.cancel();
        }
    }

    /**
     * Lists each service fee through ServiceFeeAdapter in the receipt's currency. The Back button
     * is rewired on show, the same way as Close in the breakdown dialog.
     */
    void showServicesDialog() {
        AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        View servicesFees = getLayoutInflater().inflate(R.layout.dialog_addl_services_fee, null, false);
        builder.setView(servicesFees);
        ListView lvAd  = (ListView) servicesFees.findViewById(R.id.lvAddiFees);
        ServiceFeeAdapter adapter = new ServiceFeeAdapter(this);
        adapter.setCurrencyISO(receipt.getCurrencyISO());
        adapter.addAll(receipt.getServices());
        lvAd.setAdapter(adapter);
        builder.setNegativeButton(getString(R.string.back), null);
        AlertDialog servicesDialog = builder.create();
        servicesDialog.setOnShowListener(di -> setServicesDialogCancelListener(servicesDialog, di));
        servicesDialog.show();
    }

    private void setServicesDialogCancelListener(AlertDialog servicesDialog, DialogInterface di) {
        servicesDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> cancelServicesDialog(servicesDialog, view));
    }

    /**
     * Back closes the list and shows the stored breakdown dialog again, returning the driver to
     * the subtotal view.
     */
    private void cancelServicesDialog(AlertDialog servicesDialog, View view) {
        servicesDialog.cancel();
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than e-mail or print, such as the home button, closes the screen with the
        // slide-out animation. Every item is reported as handled.
        if (item.getItemId()==R.id.action_email_receipt) {
            showEmailDialog();
        } else if (item.getItemId()==R.id.action_printer) {
            printReceipt(); 
        }else {
            finish();
            this.overridePendingTransition(R.anim.from_right_to_left, 0);
        }
        return true;
    }

    /**
     * Constructing the printer is the whole print action. It receives this activity, the receipt
     * and the event bus.
     */
    private void printReceipt() {
        new ReceiptPrinter(this, null, receipt, bus);
    }

    /**
     * Shows an e-mail prompt with Cancel and Send. Send hands the text field to sendReceiptEmail.
     */
    private void showEmailDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        EditText etEmail = (EditText) view.findViewById(R.id.edtEmailTo);
        etEmail.setOnClickListener((view1) -> onEmailFieldClick(view1));

        DialogHelper.showMessageConfirm(this, view, R.string.cancel, R.string.send, () -> sendReceiptEmail(etEmail));
    }
    // Tapping the e-mail field resets the scroll arrow and flips the scroll state
    private void onEmailFieldClick(View view) {
        ivScrollReceiptDetail.setBackgroundResource(R.drawable.up_scr);
        scrolled = scrolled ? false : true;
    }

    /**
     * Trims the input, then checks it in order: empty gives the "email first" toast, an invalid
     * format gives the invalid-address toast. Only a valid address shows progress and sends
     * "sendMailApp" with the booking ID. For example, input of only spaces trims to empty and
     * never reaches the validator.
     */
    private void sendReceiptEmail(EditText etEmail) {
        email = etEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(email)){
            if (EmailValidator.validate(email)) {
                DialogHelper.showProgress(this);
                JSONObject jsonSend = RequestJsonBuilder.getJSONSendReceipt(email, receipt.getBookId(), true);
                callSocket(new SocketRequest(jsonSend, "sendMailApp", this));
            } else {
                DialogHelper.showToast(this, getString(R.string.invalidate_email), false);
            }
        } else {
            DialogHelper.showToast(this, getString(R.string.email_first), false);
        }
    }

    @Override
    public void onSocketResponse(String method, RequestResult result) {
        // Unsuccessful results return here, before the progress dialog is closed.
        if (!result.isSuccess()) {
            return;
        }
        DialogHelper.closeMessage();
        if ("sendMailApp".equals(method)) {
            JSONObject response = (JSONObject) result.getModel();
            try {
                // A returnCode of "200" shows the success toast with the stored address, and any
                // other code shows the error toast. A response without returnCode throws
                // JSONException, which is only printed.
                String returnCode = response.getString("returnCode");
                if ("200".equals(returnCode)) {
                    DialogHelper.showToast(this, String.format(getString(R.string.send_receipt_ok),email), true);
                } else {
                    DialogHelper.showToast(this, getString(R.string.send_receipt_error), true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_email_print, menu);
        // The printer item stays only when a meter is connected and the stored settings require a
        // hardware meter. A connection counts if the hardware connection state is 3 or the
        // Bluetooth meter reports connected; otherwise the item is hidden.
        if (!(getHardwareConnectionState() == 3 ||
                BtMeterApplication.getAppInstance().isMeterConnected())
                ||
                !LocalDataStore.getInstance(this).isRequireHardwareMeter()){
            menu.findItem(R.id.action_printer).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back behaves like the menu's default branch: finish plus the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_detail_activity;
    }
}
