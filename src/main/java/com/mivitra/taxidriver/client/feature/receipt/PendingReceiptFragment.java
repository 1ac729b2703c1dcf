/*
 * Shows the fare receipt for a finished trip, lets the driver adjust the fare, tip, tax and toll,
 * and sends the payment over the socket. The receipt is read from LocalDataStore by booking id or
 * fetched with a ticketDetail request, then showReceiptDetails binds the fee rows and chooses
 * which payment buttons to show. Each editable amount works the same way: gaining focus shows a
 * plain decimal, losing focus reformats it, and the text-change handler parses the digits into the
 * receipt and calls updateSubTotal, guarded by per-field flags. Each payment button builds a JSON
 * body in buildPaymentObject and sends it, mostly through payWithType, and PaymentEvent results
 * either open the completed screen or show an error. An SOS menu looks up a phone number by
 * location, reports the position and places a call.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.PlaceAddress;
import unnamed.BaseFragment;
import unnamed.ConnectionStatusEvent;
import unnamed.CurrencyNumberUtils;
import unnamed.TripFareResponse;
import unnamed.DateFormatter;
import unnamed.DeviceDb;
import unnamed.DialogHelper;
import unnamed.DriverStatus;
import unnamed.DropDownPopup;
import unnamed.ErrorMapper;
import unnamed.LocalDataStore;
import unnamed.PaymentConfig;
import unnamed.PaymentEvent;
import unnamed.PaymentMethodConfig;
import unnamed.PaymentResponse;
import unnamed.ReceiptRefreshEvent;
import unnamed.RequestResult;
import io.reactivex.Observable;
import unnamed.SocketRequest;
import unnamed.TripFare;
import unnamed.AdditionalFee;
import unnamed.Booking;

public class PendingReceiptFragment extends BaseFragment {
    /**
     * Used as both the argument key and the saved-state key; both hold the booking id that
     * LocalDataStore uses to look up the receipt.
     */
    private static final String RECEIPT_KEY = "receipt";
    private static final String KEY_IS_AIRPORT_ACTIVE = "isAirportSurcharge";
    /**
     * Whatever the key text says, this entry stores the heavyTraffic flag.
     */
    private static final String KEY_IS_ROAD_TOLL_ACTIVE = "isHeavyTraffic";
    private static final String KEY_OTHER = "other";
    private static final String KEY_RUSH_HOUR = "rushHour";

    private ReceiptPendingDialog receiptDialog;
    private AdditionalServicesFeeDialog servicesDialog;
    private List<AdditionalFee> services;

    /**
     * The text-change handlers write edited amounts into receipt, and updateSubTotal and
     * buildPaymentObject read totals back from it.
     */
    private TripFare receipt;
    /**
     * other is kept in the fragment, not in the receipt; it is passed to getSubTotal and sent as
     * otherFees.
     */
    private double other, tollFee;

    @BindView(R.id.tvBookingFee)
    TextView tvBookingFee;
    @BindView(R.id.tvTechFee)
    TextView tvTechFee;
    @BindView(R.id.tvSubTotal)
    TextView tvSubTotal;
    @BindView(R.id.tvSubTotalMinimum)
    TextView tvSubTotalMinimum;
    @BindView(R.id.tvTotalReceipt)
    TextView tvTotalReceipt;

    @BindView(R.id.tvPickupDO)
    TextView tvPickupDO;
    @BindView(R.id.tvDestinationDO)
    TextView tvDestinationDO;
    @BindView(R.id.tvDurationDO)
    TextView tvDurationDO;
    @BindView(R.id.tvNoteDO)
    TextView tvNoteDO;

    @BindView(R.id.btnQRcode)
    Button mButtonQRCode;
    @BindView(R.id.btnApplePay)
    Button btnApplePay;

    @BindView(R.id.btnDirectBilling)
    Button btnDirectBilling;
    @BindView(R.id.btnCustomerPay)
    Button mButtonCustomerPay;
    @BindView(R.id.btnPrePaid)
    Button btnPrePaid;
    @BindView(R.id.btnDMCCard)
    Button btnDMCCard;
    @BindView(R.id.btnCash)
    Button mButtonPayCash;
    @BindView(R.id.btnB2B)
    Button mButtonB2BTerminal;
    @BindView(R.id.btnFleetCard)
    Button btnFleetCard;
    @BindView(R.id.btnInput)
    Button mButtonPayInput;

    @BindView(R.id.editBasicFare)
    EditText editBasicFare;
    @BindView(R.id.editTip)
    EditText editTip;
    @BindView(R.id.tvPromotion)
    TextView tvPromotion;

    @BindView(R.id.tvTax)
    EditText edtTax;

    /**
     * Each editable field has a guard flag and a focus flag. The guard makes its text handler skip
     * exactly one call, the one caused by the handler's own setText. The focus flag makes it skip
     * every call while the driver types. The *Text strings keep the last formatted value as a
     * fallback when formatText throws.
     */
    private boolean basicFareGuard, basicFareFocused, tipFocused, taxGuard, tipGuard;
    private String basicFareText, tipText, taxText, tollText;
    private boolean taxFocused, tollFocused, tollGuard;

    @BindView(R.id.tvTollFee)
    EditText edtTollFee;
    @BindView(R.id.llPaymentDetail)
    LinearLayout llPaymentDetail;
    @BindView(R.id.llBookDetail)
    LinearLayout llBookDetail;
    @BindView(R.id.llTwoButtonAbove)
    LinearLayout llTwoButtonAbove;
    @BindView(R.id.llTwoButtonBelow)
    LinearLayout llTwoButtonBelow;

    @BindView(R.id.rlTax)
    LinearLayout rlTax;
    @BindView(R.id.rlTollFee)
    LinearLayout rlTollFee;
    @BindView(R.id.rlTip)
    LinearLayout rlTip;
    @BindView(R.id.rlTechFee)
    LinearLayout rlTechFee;
    @BindView(R.id.rlBookingFee)
    LinearLayout rlBookingFee;
    @BindView(R.id.rlAirportFee)
    LinearLayout rlAirportFee;
    @BindView(R.id.rlMeetDriver)
    LinearLayout rlMeetDriver;
    @BindView(R.id.viewBF)
    View viewBF;
    @BindView(R.id.viewBelowTF)
    View viewBelowTF;
    @BindView(R.id.viewBelowAF)
    View viewBelowAF;
    @BindView(R.id.viewBelowMDF)
    View viewBelowMDF;
    @BindView(R.id.viewTip)
    View viewTip;
    @BindView(R.id.viewBelowTollF)
    View viewBelowTollF;
    @BindView(R.id.viewTax)
    View viewTax;

    @BindView(R.id.imvEditTax)
    View imvEditTax;

    @BindView(R.id.imEdiTip)
    View imEdiTip;

    @BindView(R.id.tvAirportFee)
    TextView tvAirportFee;
    @BindView(R.id.tvMeetDriverFee)
    TextView tvMeetDriverFee;

    private boolean airportSurcharge;
    private boolean heavyTraffic;
    /**
     * Set only when state is restored, so that bindReceiptFees keeps the restored rushHour and
     * other instead of reloading them from the receipt.
     */
    private boolean feesRestored;

    private DropDownPopup noShowMenu;

    /**
     * fare divider : divide number of digits after coma
     */
    private double fareDivider;

    /**
     * 1 when updateSubTotal raised the sub-total to the minimum fare, otherwise 0; sent as
     * isMinimum.
     */
    private int minimumApplied;

    /**
     * Links the CALL_PHONE request in callSosNumber to its answer in onRequestPermissionsResult.
     */
    private final int callPermissionRequestCode = 103;
    /**
     * The sum of active additional-service fees, set in showReceiptDetails and by
     * applyReceiptEdit, passed to getSubTotal and sent as serviceFee.
     */
    private double serviceFee;

    public double getOther() {
        return other;
    }

    public void setOther(double other) {
        this.other = other;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    /**
     * Saved and restored across recreation; on a fresh start bindReceiptFees copies it from the
     * receipt.
     */
    private double rushHour;

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public TripFare getReceipt() {
        return receipt;
    }

    private boolean isAirportSurcharge() {
        return airportSurcharge;
    }

    private void setAirportSurcharge(boolean airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    /**
     * Package-private. updateSubTotal passes this flag to getSubTotal, and buildPaymentObject
     * sends the receipt's heavy-traffic amount only while it is true.
     */
    boolean isHeavyTraffic() {
        return heavyTraffic;
    }

    private void setHeavyTraffic(boolean heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        String receiptId;
        // On recreation the edited flags and amounts come back from the bundle. The toll fee is
        // not saved, because bindReceiptFees reads it from the receipt again.
        if (savedInstanceState != null) {

            receiptId = savedInstanceState.getString(RECEIPT_KEY);

            airportSurcharge = savedInstanceState.getBoolean(KEY_IS_AIRPORT_ACTIVE);
            heavyTraffic = savedInstanceState.getBoolean(KEY_IS_ROAD_TOLL_ACTIVE);
            other = savedInstanceState.getDouble(KEY_OTHER);
            rushHour = savedInstanceState.getDouble(KEY_RUSH_HOUR);
            feesRestored = true;
        } else {
            // Precondition: on first creation the arguments must carry RECEIPT_KEY.
            assert this.getArguments() != null;
            receiptId = this.getArguments().getString(RECEIPT_KEY);
        }

        if (receiptId != null) {
            final LocalDataStore store = LocalDataStore.getInstance(getActivity());
            receipt = store.getReceipt(receiptId);
        }

        // A cached receipt is shown right away. Otherwise a ticketDetail request goes out under a
        // progress dialog, and the answer comes back through onSocketResponse to
        // handleReceiptResponse, which caches it and calls this path again.
        if (receipt != null) {
            showReceiptDetails();
        } else {
            JSONObject request = new JSONObject();
            try {
                request.put("bookId", receiptId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogHelper.showProgress(getActivity());
            sendRequest(new SocketRequest(request, "ticketDetail", this));
        }
    }

    /**
     * Binds the loaded receipt to the screen: service-fee total, fee rows, the detail or payment
     * panel, and the set of payment buttons.
     */
    private void showReceiptDetails() {

        // With no receipt, the booking is deleted and ActionEvent(1) is forwarded to the activity;
        // any failure there is swallowed.
        if (receipt == null) {
            try {
                assert this.getArguments() != null;
                String tripId = this.getArguments().getString(RECEIPT_KEY);

                final LocalDataStore store = LocalDataStore.getInstance(getActivity());
                store.deleteBook(tripId);
                forwardToActivity(new ActionEvent(1));
            } catch (Throwable ignored) {
            }
            return;
        }

        bus.post(new ReceiptRefreshEvent());

        final FragmentActivity activity = getActivity();

        final LocalDataStore dataStore = LocalDataStore.getInstance(activity);

        Booking booking = dataStore.getBooking(receipt.getBookId());

        // Only active services count. For example, an active 5.00 and an inactive 3.00 give
        // serviceFee 5.00. With no service list, serviceFee keeps its previous value.
        double total = 0;

        if (booking.getServices() != null) {
            for (AdditionalFee additionalFee : booking.getServices()) {
                if (additionalFee.isActive()) total += additionalFee.getFee();
            }
            setServiceFee(total);
        }
        services = booking.getServices();
        setAirportSurcharge(receipt.isAirportActive());
        // bindReceiptFees sets field texts, and those setText calls fire the text handlers, which
        // compute the first sub-total and total.
        bindReceiptFees();

        // When prices are hidden, or the booking has pricing type 1, trip details replace the fare
        // breakdown.
        if (dataStore.isHidePrice() || booking.getPricingType() == 1) {
            llBookDetail.setVisibility(View.VISIBLE);
            llPaymentDetail.setVisibility(View.GONE);
            showBookingDetail(booking);
        } else {
            llPaymentDetail.setVisibility(View.VISIBLE);
            llBookDetail.setVisibility(View.GONE);
        }

        // All buttons are hidden first, so only the ones chosen below end up visible.
        hidePaymentButtons();

        try {
            final int paymentType = receipt.getPaymentType();

            // Payment types 5, 7 and 12 each show one matching button. Any other type falls
            // through to the pricing-type check.
            if (5 == paymentType) {
                btnDirectBilling.setVisibility(View.VISIBLE);
            } else if (7 == paymentType) {
                btnPrePaid.setVisibility(View.VISIBLE);
            } else if (12 == paymentType) {
                btnDMCCard.setVisibility(View.VISIBLE);
            } else {
                // For pricing type 1, customer pay and card input are shown, and customer pay is
                // hidden again when the receipt has no stored token.
                if (receipt.getPricingType() == 1) {
                    mButtonCustomerPay.setVisibility(View.VISIBLE);
                    mButtonPayInput.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(receipt.getToken())) {
                        mButtonCustomerPay.setVisibility(View.GONE);
                    }
                } else {
                    showPaymentMethods();
                }
            }
            // When the device switch reads 1, the GPS distance is shown in a message.
            if (DeviceDb.getInstance(activity).getSwitchStt() == 1) {
                DialogHelper.showMessage(activity, "Distance by GPS: " + receipt.getDistanceTour());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the trip-detail panel used when prices are hidden. The note line always shows its
     * label, with an empty note when none is set. The duration comes from the store by booking id.
     */
    private void showBookingDetail(Booking booking) {

        tvPickupDO.setText(booking.getPickup().getAddress());

        tvDestinationDO.setText(booking.getDestination().getAddress());

        String strDestination = !TextUtils.isEmpty(booking.getNote()) ? booking.getNote() : "";
        tvNoteDO.setText(String.format("%s: %s", getString(R.string.notes), strDestination));

        final LocalDataStore dataStore = LocalDataStore.getInstance(getActivity());
        tvDurationDO.setText(DateFormatter.getMin(dataStore.getDuration(booking.getBookId())));
    }

    /**
     * Anchors a drop-down at the activity's actionNoShow view and fills it with a TrackLogView
     * whose listener opens navigation. The popup is kept in noShowMenu so that openNavigation and
     * onDestroyView can dismiss it.
     */
    public void onNoShowMenuClick() {
        View anchorView = findViewFromActivity(R.id.actionNoShow);
        noShowMenu = new DropDownPopup(anchorView);

        final Activity activity = getActivity();
        TrackLogView trackView = new TrackLogView(activity);

        trackView.setListener(() -> this.openNavigation(activity));

        noShowMenu.setContentView(trackView);
        noShowMenu.showLikePopDownMenu();
    }

    private void openNavigation(Activity activity) {
        // The popup is dismissed first. NavigationActivity opens for this booking only if the
        // activity is still attached.
        noShowMenu.dismiss();

        if (activity != null)
            startActivity(NavigationActivity.getIntent(activity, receipt.getBookId(), true, false));
    }

    private void hidePaymentButtons() {
        // Changes visibility only; clickability is restored separately by enableAllPaymentButtons.
        mButtonQRCode.setVisibility(View.GONE);
        btnApplePay.setVisibility(View.GONE);
        mButtonPayCash.setVisibility(View.GONE);
        mButtonCustomerPay.setVisibility(View.GONE);
        mButtonPayInput.setVisibility(View.GONE);
        btnFleetCard.setVisibility(View.GONE);
        btnDirectBilling.setVisibility(View.GONE);
        mButtonB2BTerminal.setVisibility(View.GONE);
        btnPrePaid.setVisibility(View.GONE);
        btnDMCCard.setVisibility(View.GONE);
    }

    private void showPaymentMethods() {
        // Shows one button per configured method type; unknown types are ignored.
        // bookingPaymentCount starts at the number of configs and decides whether the two button
        // rows are laid out horizontally.
        final LocalDataStore dataStore = LocalDataStore.getInstance(getActivity());
        List<PaymentMethodConfig> paymentMethodConfigs = dataStore.getListPaymentMethod();
        int bookingPaymentCount = 0;
        if (paymentMethodConfigs != null) {
            bookingPaymentCount = paymentMethodConfigs.size();
            for (PaymentMethodConfig config : paymentMethodConfigs) {
                switch (config.getType()) {
                    case "cash": {
                        mButtonPayCash.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "credit": {
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        if (dataStore.getConfigEnterCard())
                            mButtonPayInput.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "fleetCard": {
                        btnFleetCard.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "B2BTerminal":
                        mButtonB2BTerminal.setVisibility(View.VISIBLE);
                        break;
                    case "QRCode": {
                        mButtonQRCode.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "ApplePay": {
                        // Apple Pay needs both the config entry and a receipt payment type of 9.
                        if (receipt.getPaymentType() == 9)
                            btnApplePay.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
        // no stored card token: customer pay is not available
        if (TextUtils.isEmpty(receipt.getToken())) {
            bookingPaymentCount--;
            mButtonCustomerPay.setVisibility(View.GONE);
        }

        // Example: cash, credit and QRCode configs with a token give a count of 3, so both rows go
        // horizontal. Without a token the count drops to 2 and the rows keep their layout
        // orientation.
        if (bookingPaymentCount >= 3) {
            llTwoButtonAbove.setOrientation(LinearLayout.HORIZONTAL);
            llTwoButtonBelow.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The booking id is saved only when a receipt is loaded; the flags and amounts are always
        // saved and read back in onViewCreated.
        if (receipt != null) {
            outState.putString(RECEIPT_KEY, receipt.getBookId());
        }
        outState.putBoolean(KEY_IS_AIRPORT_ACTIVE, airportSurcharge);
        outState.putBoolean(KEY_IS_ROAD_TOLL_ACTIVE, heavyTraffic);
        outState.putDouble(KEY_OTHER, other);
        outState.putDouble(KEY_RUSH_HOUR, rushHour);

        super.onSaveInstanceState(outState);
    }

    /**
     * Copies fee amounts into fields, hides inactive rows with their dividers, and locks fields
     * the receipt marks as not editable.
     */
    private void bindReceiptFees() {
        try {
            // On a fresh start, rush hour and the other fee come from the receipt, and the other
            // fee only when it is active.
            if (!feesRestored) {
                setRushHour(receipt.getRushHour());
                if (receipt.isOtherFeeActive()) {
                    setOther(receipt.getOtherFees());
                }
            }
            if (receipt.isTollFeeActive()) {
                setTollFee(receipt.getTollFee());
            }
            final String currencyISO = receipt.getCurrencyISO();

            // The booking-fee row shows when the fee is active or the booking came from Partner or
            // mDispatcher, compared without regard to case.
            if (receipt.isBookingFeeActive() ||
                    (receipt.getBookFrom().equalsIgnoreCase("Partner")) ||
                    (receipt.getBookFrom().equalsIgnoreCase("mDispatcher"))) {

                tvBookingFee.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getCommissionValue()));
            } else {
                rlBookingFee.setVisibility(View.GONE);
                viewBF.setVisibility(View.GONE);
            }

            if (receipt.isTechFeeActive()) {
                tvTechFee.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getTechFeeValue()));
            } else {
                rlTechFee.setVisibility(View.GONE);
                viewBelowTF.setVisibility(View.GONE);
            }

            if (receipt.isAirportActive()) {
                tvAirportFee.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getAirportSurcharge()));
            } else {
                rlAirportFee.setVisibility(View.GONE);
                viewBelowAF.setVisibility(View.GONE);
            }

            if (receipt.isMeetDriverActive()) {
                tvMeetDriverFee.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getMeetDriverFee()));
            } else {
                rlMeetDriver.setVisibility(View.GONE);
                viewBelowMDF.setVisibility(View.GONE);
            }

            if (receipt.isTollFeeActive()) {
                // This setText fires onTollTextChanged, which parses the text back into the
                // receipt's toll fee and updates the sub-total.
                edtTollFee.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getTollFee()));
            } else {
                rlTollFee.setVisibility(View.GONE);
                viewBelowTollF.setVisibility(View.GONE);
            }

            // The fare is set after the fee rows. This setText fires onBasicFareTextChanged, which
            // writes the fare, recomputes the sub-total and fills tip, tax, tech fee, booking fee
            // and promotion.
            editBasicFare.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getFare()));
            clearEditFocus(editBasicFare);

            // A field that cannot take focus never reaches the focused path, so its text handler
            // always reformats and commits.
            if (!receipt.isEditBasicFare()) {
                editBasicFare.clearFocus();
                editBasicFare.setFocusable(false);
                editBasicFare.setFocusableInTouchMode(false);
            }

            if (!receipt.isEditTip()) {
                imEdiTip.setVisibility(View.GONE);
                editTip.clearFocus();
                editTip.setFocusable(false);
                editTip.setBackgroundColor(Color.TRANSPARENT);
                editTip.setFocusableInTouchMode(false);
            }

            if (!receipt.isTipActive()) {
                rlTip.setVisibility(View.GONE);
                viewTip.setVisibility(View.GONE);
            }

            if (!receipt.isEditTax()) {
                imvEditTax.setVisibility(View.GONE);
                edtTax.clearFocus();
                edtTax.setFocusable(false);
                edtTax.setBackgroundColor(Color.TRANSPARENT);
                edtTax.setFocusableInTouchMode(false);
            }

            if (!receipt.isTaxActive()) {
                rlTax.setVisibility(View.GONE);
                viewTax.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies values from the sub-total dialog. The other fee, service fee and rush hour are
     * rounded to 2 decimals. Writing the fare text last fires the basic-fare handler, which
     * recomputes the sub-total with these values and, through updateSubTotal, dismisses
     * receiptDialog unless the payment limit is exceeded.
     */
    void applyReceiptEdit(boolean heavyTraffic, double basicFare, double other, double serviceFee, double rushHour) {
        final String currencyISO = receipt.getCurrencyISO();

        setHeavyTraffic(heavyTraffic);
        setOther(CurrencyNumberUtils.round(other, 2));
        setServiceFee(CurrencyNumberUtils.round(serviceFee, 2));
        receipt.setRushHourEdit(CurrencyNumberUtils.round(rushHour, 2));
        editBasicFare.setText(CurrencyNumberUtils.roundNumber(currencyISO, basicFare));
    }

    /**
     * other fees details
     */
    private String otherFeesDetails = "";

    String getOtherFeesDetails() {
        return otherFeesDetails;
    }

    void setOtherFeesDetails(String otherFeesDetails) {
        this.otherFeesDetails = otherFeesDetails;
    }

    @OnFocusChange(R.id.editBasicFare)
    void onBasicFareFocusChange(boolean hasFocus) {
        // The flag is recorded before reformatting, so the setText inside formatEditText sees the
        // new state: on gaining focus the text handler skips, and on losing focus it parses and
        // commits the value.
        basicFareFocused = hasFocus;
        formatEditText(editBasicFare, hasFocus);
    }

    @OnEditorAction(R.id.editBasicFare)
    boolean BasicFareAction(int actionId) {
        // Done moves focus away, which commits the value through the focus-loss path. Returning
        // false lets the editor's default action run as well.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clearEditFocus(editBasicFare);
        }
        return false;
    }

    @OnTextChanged(R.id.editBasicFare)
    void onBasicFareTextChanged(CharSequence s) {
        // Either case clears the guard, so the next outside change is handled.
        if (basicFareGuard || basicFareFocused) {
            basicFareGuard = false;
            return;
        }
        // setText below fires this handler again at once; the guard makes that nested call return
        // straight away.
        basicFareGuard = true;

        final String strInput = CurrencyNumberUtils.getNumberOnly(s.toString());

        final String currencyISO = receipt.getCurrencyISO();

        String formatted;
        try {
            formatted = CurrencyNumberUtils.formatText(strInput, currencyISO);
        } catch (IllegalArgumentException e) {
            // If formatText rejects the input, the field reverts to the last good formatted text.
            formatted = basicFareText;
        }
        editBasicFare.setText(formatted);
        basicFareText = formatted;
        // The cursor goes to the end, or to the index that indexOfDigit returns when the text
        // starts with a digit.
        int selectionIndex = editBasicFare.getText().length();
        if (formatted.length() > 0 && Character.isDigit(formatted.charAt(0))) {

            selectionIndex = CurrencyNumberUtils.indexOfDigit(formatted);
        }
        editBasicFare.setSelection(selectionIndex);

        // Example: with a divider of 100, the digit string "1234" becomes a fare of 12.34, and
        // empty input counts as 0.
        fareDivider = CurrencyNumberUtils.digits(currencyISO);

        String strNumber = strInput;
        if (TextUtils.isEmpty(strNumber)) {
            strNumber = "0";
        }

        receipt.setFare(Double.parseDouble(strNumber) / fareDivider);

        updateSubTotal();

        // The tip and tax guards are set because the next lines rewrite those fields.
        // Without them, each rewrite would run that field's own handler and overwrite its edited
        // value.
        tipGuard = true;
        taxGuard = true;
        if (!tipFocused) {
            editTip.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getTipValue()));
        } else {
            editTip.setText(String.valueOf(receipt.getTipValue()));
            editTip.setSelection(editTip.getText().length());
        }
        // Tech fee and booking fee are read back from the receipt after setFare.
        tvTechFee.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getTechFeeValue()));
        tvBookingFee.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getCommissionValue()));

        // While tax is being edited it shows the raw value with the cursor at the end; otherwise
        // it shows the currency-formatted value.
        if (!taxFocused) {
            edtTax.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getTaxValueBaseOnSubTotal()));
        } else {
            edtTax.setText(String.valueOf(receipt.getTaxValueBaseOnSubTotal()));
            edtTax.setSelection(edtTax.getText().length());
        }
        tvPromotion.setText(CurrencyNumberUtils.roundNumber(currencyISO, receipt.getPromoValueBaseOnSubTotal()));
    }

    @OnFocusChange(R.id.editTip)
    void onTipFocusChange(boolean hasFocus) {
        tipFocused = hasFocus;
        // Same focus handling as the basic fare, applied to the tip field.
        formatEditText(editTip, hasFocus);
    }

    @OnEditorAction(R.id.editTip)
    boolean TipAction(int actionId) {
        // Done commits the tip through focus loss.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clearEditFocus(editTip);
        }
        return false;
    }

    @OnTextChanged(R.id.editTip)
    void onTipTextChanged(CharSequence s) {
        if (tipGuard || tipFocused) {
            tipGuard = false;
            return;
        }
        // Guard set so the nested call from setText below returns at once.
        tipGuard = true;

        final String strInput = CurrencyNumberUtils.getNumberOnly(s.toString());
        final String currencyISO = receipt.getCurrencyISO();

        String formatted;
        try {
            formatted = CurrencyNumberUtils.formatText(strInput, currencyISO);
        } catch (IllegalArgumentException e) {
            formatted = tipText;
        }
        editTip.setText(formatted);
        tipText = formatted;
        int selectionIndex = editTip.getText().length();
        if (formatted.length() > 0 && Character.isDigit(formatted.charAt(0))) {
            selectionIndex = CurrencyNumberUtils.indexOfDigit(formatted);
        }
        editTip.setSelection(selectionIndex);

        // Digits over the currency divider; for example "250" over 100 gives a tip of 2.5.
        final double divider = CurrencyNumberUtils.digits(currencyISO);

        String strNumber = strInput;
        if (TextUtils.isEmpty(strNumber)) {
            strNumber = "0";
        }
        receipt.setTipEdit(Double.parseDouble(strNumber) / divider);

        updateSubTotal();
    }

    @OnFocusChange(R.id.tvTollFee)
    void onTollFocusChange(boolean hasFocus) {
        tollFocused = hasFocus;
        // Same focus handling, applied to the toll field.
        formatEditText(edtTollFee, hasFocus);
    }

    @OnEditorAction(R.id.tvTollFee)
    boolean TollAction(int actionId) {
        // Done commits the toll through focus loss.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clearEditFocus(edtTollFee);
        }
        return false;
    }

    @OnTextChanged(R.id.tvTollFee)
    void onTollTextChanged(CharSequence s) {
        if (tollGuard || tollFocused) {
            tollGuard = false;
            return;
        }
        // Guard set so the nested call from setText below returns at once.
        tollGuard = true;

        final String strInput = CurrencyNumberUtils.getNumberOnly(s.toString());
        final String currencyISO = receipt.getCurrencyISO();

        String formatted;
        try {
            formatted = CurrencyNumberUtils.formatText(strInput, currencyISO);
        } catch (IllegalArgumentException e) {
            formatted = tollText;
        }
        edtTollFee.setText(formatted);
        tollText = formatted;
        int selectionIndex = edtTollFee.getText().length();
        if (formatted.length() > 0 && Character.isDigit(formatted.charAt(0))) {
            selectionIndex = CurrencyNumberUtils.indexOfDigit(formatted);
        }
        edtTollFee.setSelection(selectionIndex);

        final double divider = CurrencyNumberUtils.digits(currencyISO);

        String strNumber = strInput;
        if (TextUtils.isEmpty(strNumber)) {
            strNumber = "0";
        }
        receipt.setTollFee(Double.parseDouble(strNumber) / divider);

        updateSubTotal();
    }

    @OnFocusChange(R.id.tvTax)
    void onTaxFocusChange(boolean hasFocus) {
        taxFocused = hasFocus;
        // Same focus handling, applied to the tax field.
        formatEditText(edtTax, hasFocus);
    }

    @OnEditorAction(R.id.tvTax)
    boolean TaxAction(int actionId) {
        // Done commits the tax through focus loss.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clearEditFocus(edtTax);
        }
        return false;
    }

    @OnTextChanged(R.id.tvTax)
    void onTaxTextChanged(CharSequence s) {
        if (taxGuard || taxFocused) {
            taxGuard = false;
            return;
        }
        // Guard set so the nested call from setText below returns at once.
        taxGuard = true;

        final String strInput = CurrencyNumberUtils.getNumberOnly(s.toString());
        final String currencyISO = receipt.getCurrencyISO();

        String formatted;
        try {
            formatted = CurrencyNumberUtils.formatText(strInput, currencyISO);
        } catch (IllegalArgumentException e) {
            formatted = taxText;
        }
        edtTax.setText(formatted);
        taxText = formatted;
        int selectionIndex = edtTax.getText().length();
        if (formatted.length() > 0 && Character.isDigit(formatted.charAt(0))) {
            selectionIndex = CurrencyNumberUtils.indexOfDigit(formatted);
        }
        edtTax.setSelection(selectionIndex);

        final double divider = CurrencyNumberUtils.digits(currencyISO);

        String strNumber = strInput;
        if (TextUtils.isEmpty(strNumber)) {
            strNumber = "0";
        }
        receipt.setTaxEdit(Double.parseDouble(strNumber) / divider);

        updateSubTotal();
    }

    // moves focus to the payment detail container so the given field loses it
    private void clearEditFocus(View v) {
        // The container is made focusable because requestFocus has no effect on a view that cannot
        // take focus. When focus moves, the field's focus-loss handler runs and commits its value.
        llPaymentDetail.setFocusable(true);
        llPaymentDetail.setFocusableInTouchMode(true);
        llPaymentDetail.requestFocus();
        v.clearFocus();
    }

    /**
     * Switches a field between its typing form and its display form, and shows or hides the
     * keyboard to match.
     */
    void formatEditText(EditText edt, boolean hasFocus) {
        String text = edt.getText().toString();

        // On focus loss the typed decimal is replaced with currency-formatted text, and that
        // setText fires the field's text handler, which now commits the value.
        if (!hasFocus) {
            FragmentActivity act = Objects.requireNonNull(getActivity());
            InputMethodManager inputMgr = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                inputMgr.hideSoftInputFromWindow(edt.getWindowToken(), 0);
            }

            String strBasicFare = text;
            // Empty text or a lone "." count as 0. Any other text that does not parse throws
            // NumberFormatException to the caller.
            if (TextUtils.isEmpty(strBasicFare) || ".".equals(strBasicFare)) {
                strBasicFare = "0";
            }

            double basicFarerDob = Double.parseDouble(strBasicFare);
            int scale = CurrencyNumberUtils.numDigits(receipt.getCurrencyISO());
            // Rounds half up to the currency's digit count. For example, with 0 digits, "7.5"
            // becomes 8 before roundNumber formats it.
            BigDecimal bigBasicFare = new BigDecimal(basicFarerDob).setScale(scale, BigDecimal.ROUND_HALF_UP);
            String strBasicF = CurrencyNumberUtils.roundNumber(receipt.getCurrencyISO(), bigBasicFare.doubleValue());

            edt.setText(strBasicF);
            return;
        }

        // On focus gain the digit string from getNumberOnly is divided by 10^scale. Example with
        // scale 2: "1250" gives 12.5, shown as "12.50", and "1200" gives 12.00, shown as "12".
        String strNumber = CurrencyNumberUtils.getNumberOnly(text);
        if (TextUtils.isEmpty(strNumber)) {
            strNumber = "0";
        }
        int scale = CurrencyNumberUtils.numDigits(receipt.getCurrencyISO());
        int divider = (int) Math.pow(10.0, scale);
        double dob = Double.parseDouble(strNumber) / divider;

        // A zero amount empties the field, so typing starts from blank.
        if (dob == 0) {
            text = "";
            edt.setText(text);
        } else {
            BigDecimal bigFare = new BigDecimal(dob).setScale(scale, BigDecimal.ROUND_HALF_UP);
            text = bigFare.toString();

            if (text.endsWith(".00")) {
                text = text.replace(".00", "");
            }
            edt.setText(text);
            edt.setSelection(text.length());
        }

        final Activity context = getActivity();
        if (context == null) {
            return;
        }
        InputMethodManager methodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (methodManager != null) {
            methodManager.showSoftInput(edt, 0);
        }
    }

    /**
     * Update sub total based on current information
     */
    private void updateSubTotal() {
        // The sub-total includes the extra fees only when the heavy-traffic flag (returned by
        // isHeavyTraffic) is set. The other and service fees are passed in from this
        // fragment, not from the receipt.
        double subTotal = receipt.getSubTotal(isHeavyTraffic(), this.other, serviceFee);

        // Example with a minimum of 10: a sub-total of 8 becomes 10, the minimum label shows and
        // minimumApplied is 1. A sub-total of exactly 10 counts too, and 12 is kept as is.
        if (subTotal <= receipt.getMinimum()) {
            subTotal = receipt.getMinimum();
            subTotal = CurrencyNumberUtils.round(subTotal, 2);

            // show sub-total applied Minimum if sub-total <= Minimum Fare
            tvSubTotalMinimum.setVisibility(View.VISIBLE);

            minimumApplied = 1;
        } else {
            subTotal = CurrencyNumberUtils.round(subTotal, 2);
            tvSubTotalMinimum.setVisibility(View.GONE);
            minimumApplied = 0;
        }

        tvSubTotal.setText(CurrencyNumberUtils.roundNumber(receipt.getCurrencyISO(), subTotal));

        // buildPaymentObject later reads this stored value through getSubTotal().
        receipt.setSubTotal(subTotal);

        // The total adds the airport flag and the toll fee through receipt.getTotal.
        double totalCharge = receipt.getTotal(subTotal, isAirportSurcharge(), receipt.getTollFee());

        tvTotalReceipt.setText(CurrencyNumberUtils.roundNumber(receipt.getCurrencyISO(), totalCharge));

        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        final LocalDataStore dataStore = LocalDataStore.getInstance(context);
        // Over the limit, the message is shown and the method returns before dismissing
        // receiptDialog, so the dialog stays open.
        if (dataStore.isPaymentLimitOn()) {
            double limitValue = dataStore.getLimitValueByCurrency(receipt.getCurrencyISO());
            if (totalCharge > limitValue) {
                DialogHelper.showMessage(context, String.format(getString(R.string.payment_over_limit), CurrencyNumberUtils.roundNumber(receipt.getCurrencyISO(), limitValue)));
                return;
            }
        }

        // receiptDialog stays null until onSubTotalClick has opened it once.
        if (receiptDialog == null) {
            return;
        }
        receiptDialog.dismissDialog();
    }

    @OnClick(R.id.btnQRcode)
    void onQRCodeClick() {
        // The button stays unclickable until enableQrCodeButton or enableAllPaymentButtons runs.
        mButtonQRCode.setClickable(false);

        new QRCodeDialog(this).show();
    }

    @OnClick(R.id.btnApplePay)
    void onApplePayClick() {
        DialogHelper.showMessageConfirm(getActivity(),
                R.string.confirm_apple_pay,
                this::requestApplePay);
    }

    /**
     * Sends a payment body of type 10 as passengerPay in mode 15. Clickability is restored right
     * after sending; a null body returns while the button is still disabled.
     */
    private void requestApplePay() {
        btnApplePay.setClickable(false);
        try {
            JSONObject jsonObject = buildPaymentObject(10);
            if (jsonObject == null) {
                return;
            }
            SocketRequest request = new SocketRequest(jsonObject, "passengerPay", this);
            request.setMode(15);
            sendRequest(request);

            btnApplePay.setClickable(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart to the disable in onQRCodeClick.
     */
    protected void enableQrCodeButton() {
        mButtonQRCode.setClickable(true);
    }

    // ----------------------------------------------------- payment actions --------------------------------------------------------------------//
    @OnClick(R.id.btnCustomerPay)
    void onCustomerPay() {
        // Each confirm-first handler runs its request method only after the driver accepts the
        // confirmation.
        DialogHelper.showMessageConfirm(getActivity(),
                R.string.confirm_store_card,
                this::requestCustomerPay);
    }

    private void requestCustomerPay() {
        // The button stays unclickable until enableAllPaymentButtons runs on a socket response, a
        // payment error or a failed limit check.
        DialogHelper.showProgress(getActivity());
        mButtonCustomerPay.setClickable(false);
        payWithType(1);
    }

    @OnClick(R.id.btnDirectBilling)
    void onDirectBillingPay() {
        DialogHelper.showMessageConfirm(getActivity(),
                R.string.confirm_direct,
                this::requestDirectBilling);
    }

    private void requestDirectBilling() {
        // Same pattern with payment type 6.
        DialogHelper.showProgress(getActivity());
        btnDirectBilling.setClickable(false);
        payWithType(6);
    }

    @OnClick(R.id.btnDMCCard)
    void onDMCCardPay() {
        DialogHelper.showProgress(getActivity());
        btnDMCCard.setClickable(false);
        payWithType(12);
    }

    @OnClick(R.id.btnFleetCard)
    void onFleetCardPay() {
        DialogHelper.showMessageConfirm(getActivity(),
                R.string.confirm_fleet_card,
                this::requestFleetCard);
    }

    /**
     * Same pattern with payment type 3.
     */
    private void requestFleetCard() {
        DialogHelper.showProgress(getActivity());
        btnFleetCard.setClickable(false);
        payWithType(3);
    }

    @OnClick(R.id.btnCash)
    void onCashClick() {
        DialogHelper.showMessageConfirm(getActivity(),
                R.string.confirm_cash,
                this::requestCash);
    }

    /**
     * Same pattern with payment type 0.
     */
    private void requestCash() {
        DialogHelper.showProgress(getActivity());
        mButtonPayCash.setClickable(false);
        payWithType(0);
    }

    @OnClick(R.id.btnInput)
    void onInputClick() {
        final FragmentActivity activity = getActivity();
        if (LocalDataStore.getInstance(activity).isMultiGateway()) {
            try {
                final LocalDataStore dataStore = LocalDataStore.getInstance(activity);
                Booking booking = dataStore.getBooking(receipt.getBookId());
                String fleetId = DeviceDb.getInstance(activity).getFleetId();
                JSONArray geo = new JSONArray();
                PlaceAddress pickup = booking.getPickup();
                // Pickup geo entries 0 and 1 are sent in that order.
                geo.put(pickup.getGeo()[0]);
                geo.put(pickup.getGeo()[1]);

                JSONObject request = new JSONObject();
                request.put("fleetId", fleetId);
                request.put("geo", geo);

                DialogHelper.showProgress(activity);
                sendRequest(new SocketRequest(request, "getGateway", this));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = buildPaymentObject(2);
                if (jsonObject == null) {
                    return;
                }

                // The one-off flag is false only for pricing type 1.
                boolean isOneOff = receipt.getPricingType() != 1;
                startActivity(InputCCActivity.getIntent(getActivity(), receipt.getBookId(), isOneOff, receipt.getPricingType(), receipt.getCustomerName(), receipt.getPsgEmail(), jsonObject.toString(), null));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.btnB2B)
    void onB2BClick() {
        DialogHelper.showMessageConfirm(getActivity(),
                R.string.confirm_b2b_terminal,
                this::requestB2BTerminal);
    }

    /**
     * Returns before disabling anything if the activity is gone, then pays with type 7 under a
     * terminal progress message.
     */
    private void requestB2BTerminal() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        DialogHelper.showProgress(activity, R.string.process_terminal);
        mButtonB2BTerminal.setClickable(false);
        payWithType(7);
    }

    @OnClick(R.id.btnPrePaid)
    void onPrePaidClick() {
        DialogHelper.showMessageConfirm(getActivity(),
                R.string.confirm_pre_paid,
                this::requestPrePaid);
    }

    /**
     * Same guard, then pays with type 8.
     */
    private void requestPrePaid() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        DialogHelper.showProgress(activity);
        btnPrePaid.setClickable(false);
        payWithType(8);
    }

    /**
     * Posted by showSoftKeyboard, so it runs later on the UI thread. It asks the input method to
     * show for editTip if the fragment is still attached.
     */
    private final Runnable showTipKeyboard = new Runnable() {
        @Override
        public void run() {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editTip, 0);
            }
        }
    };

    private void showSoftKeyboard(View v) {
        v.requestFocus();
        v.post(showTipKeyboard);
    }

    @OnClick(R.id.imEdiTip)
    void onEditTipClick() {
        editTip.requestFocus();
        editTip.setSelection(editTip.length());
        showSoftKeyboard(editTip);
    }

    @OnClick(R.id.imvEditTax)
    void onEditTaxClick() {
        edtTax.requestFocus();
        edtTax.setSelection(edtTax.length());
        showSoftKeyboard(edtTax);
    }

    @OnClick(R.id.imvEditTollF)
    void onEditTollClick() {
        edtTollFee.requestFocus();
        edtTollFee.setSelection(edtTollFee.length());
        showSoftKeyboard(edtTollFee);
    }

    @OnClick(R.id.imEditSubTotal)
    void onSubTotalClick() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            llPaymentDetail.setFocusable(true);
            llPaymentDetail.setFocusableInTouchMode(true);
            if (llPaymentDetail.requestFocus()) {
                currentFocus.clearFocus();
            }
        }
        // Kept in receiptDialog so that updateSubTotal and the service methods can dismiss or
        // reshow it.
        receiptDialog = new ReceiptPendingDialog(this);
        receiptDialog.show();
    }

    /**
     * Opens the services dialog with the available list, the current selection and the currency,
     * then hides receiptDialog; receiptDialog must already exist.
     */
    protected void showAdditionalServices(List<AdditionalFee> listServices) {
        servicesDialog = new AdditionalServicesFeeDialog(this, listServices, services, receipt.getCurrencyISO());
        servicesDialog.show();
        receiptDialog.dismissDialog();
    }

    /**
     * The chosen list replaces services, and the receipt dialog reopens with finalTotal.
     */
    protected void applyServices(double finalTotal, List<AdditionalFee> services) {
        this.services = new ArrayList<AdditionalFee>();
        this.services = services;
        receiptDialog.show();
        receiptDialog.onServicesOK(finalTotal);
        servicesDialog.dismissDialog();
    }

    /**
     * Setting services to null makes getAddServicesActiveOnly fall back to the booking's own list.
     */
    protected void clearServices() {
        servicesDialog.dismissDialog();
        receiptDialog.show();
        services = null;
    }

    /**
     * Builds and sends a payment of the given type. A null body means a check failed, and the
     * buttons have already been re-enabled.
     */
    protected void payWithType(int paymentType) {
        try {
            DialogHelper.showProgress(getActivity());
            JSONObject jsonObject = buildPaymentObject(paymentType);
            if (jsonObject == null) {
                return;
            }
            // The destination key exists only when bookingForPayment has status 6, and it selects
            // payForHardWare instead of complete.
            String action = jsonObject.has("destination") ? "payForHardWare" : "complete";
            SocketRequest request = new SocketRequest(jsonObject, action, this);
            request.setMode(15);
            sendRequest(request);

        } catch (NumberFormatException e) {
            DialogHelper.showToast(getActivity(), getString(R.string.input_correct_fare), false);
            enableAllPaymentButtons();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers every payment button except card input, whose handler never disables it.
     */
    private void enableAllPaymentButtons() {
        mButtonCustomerPay.setClickable(true);
        mButtonQRCode.setClickable(true);
        btnApplePay.setClickable(true);
        btnDirectBilling.setClickable(true);
        btnDMCCard.setClickable(true);
        mButtonPayCash.setClickable(true);
        mButtonB2BTerminal.setClickable(true);
        btnFleetCard.setClickable(true);
        btnPrePaid.setClickable(true);
    }

    /**
     * Collects every amount the server needs into one JSON object. It returns null after
     * re-enabling the buttons when the activity is gone or the limit is exceeded.
     */
    private JSONObject buildPaymentObject(int paymentType) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Clearing focus runs the field's focus-loss path, which commits the typed value and
        // recalculates the sub-total before totals are read below.
        if (basicFareFocused) {
            clearEditFocus(editBasicFare);
        }
        if (tipFocused) {
            clearEditFocus(editTip);
        }
        if (taxFocused) {
            clearEditFocus(edtTax);
        }
        if (tollFocused) {
            clearEditFocus(edtTollFee);
        }

        // With no receipt, an empty object is returned; callers stop only on null.
        if (receipt != null) {
            final Activity activity = getActivity();
            if (activity == null) {
                enableAllPaymentButtons();
                return null;
            }

            // The total is rebuilt from the stored sub-total and rounded to 2 places, then checked
            // against the same limit as in updateSubTotal.
            final double subTotal = receipt.getSubTotal();
            double totalWarning = receipt.getTotal(subTotal, isAirportSurcharge(), receipt.getTollFee());
            final double total = CurrencyNumberUtils.round(totalWarning, 2);

            // limit payment
            final LocalDataStore dataStore = LocalDataStore.getInstance(activity);
            if (dataStore.isPaymentLimitOn()) {
                double limitValue = dataStore.getLimitValueByCurrency(receipt.getCurrencyISO());
                if (total > limitValue ) {
                    DialogHelper.showMessage(activity, getString(R.string.payment_over_limit, CurrencyNumberUtils.roundNumber(receipt.getCurrencyISO(), limitValue)));
                    enableAllPaymentButtons();
                    return null;
                }
            }

            jsonObject.put("paymentType", paymentType);
            jsonObject.put("total", total);

            jsonObject.put("fare", receipt.getFare());

            try {
                jsonObject.put("divider", fareDivider);
                jsonObject.put("fareText", editBasicFare.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The receipt's heavy-traffic amount is sent only while the flag is set; otherwise 0.
            jsonObject.put("heavyTraffic", heavyTraffic ? receipt.getHeavyTraffic() : 0);
            jsonObject.put("airportSurcharge", receipt.getAirportSurcharge());
            jsonObject.put("promoCode", receipt.getPromoCode());
            jsonObject.put("currencyISO", receipt.getCurrencyISO());
            jsonObject.put("promoAmount", CurrencyNumberUtils.round(receipt.getPromoValueBaseOnSubTotal(), 2));
            jsonObject.put("tip", CurrencyNumberUtils.round(receipt.getTipValue(), 2));
            jsonObject.put("techFee", CurrencyNumberUtils.round(receipt.getTechFeeValue(), 2));
            jsonObject.put("rushHour", CurrencyNumberUtils.round(receipt.getRushHourEditValue(), 2));
            jsonObject.put("partnerCommission", CurrencyNumberUtils.round(receipt.getCommissionValue(), 2));
            // Tax is sent as 0 when inactive.
            jsonObject.put("tax", receipt.isTaxActive() ? CurrencyNumberUtils.round(receipt.getTaxValueBaseOnSubTotal(), 2) : 0);
            jsonObject.put("otherFees", other);
            jsonObject.put("subTotal", CurrencyNumberUtils.round(receipt.getSubTotal(), 2));

            jsonObject.put("isMinimum", minimumApplied);

            jsonObject.put("otherFeesDetails", otherFeesDetails);

            jsonObject.put("tollFee", receipt.getTollFee());
            jsonObject.put("serviceFee", serviceFee);
            jsonObject.put("services", getAddServicesActiveOnly());
            jsonObject.put("pricingType", receipt.getPricingType());
            // For status 6 the body carries bookingForPayment's id and its destination, converted
            // through Gson into a JSONObject; otherwise it carries the receipt's booking id.
            final Booking bookingForPayment = LocalDataStore.getInstance(activity).getBookingForPayment();
            if (bookingForPayment.getStatus() != 6) {
                jsonObject.put("bookId", receipt.getBookId());
            } else {
                jsonObject.put("destination", new JSONObject(new Gson().toJson(bookingForPayment.getDestination())));
                jsonObject.put("bookId", bookingForPayment.getBookId());
            }
        }

        return jsonObject;
    }

    public JSONArray getAddServicesActiveOnly() {

        final LocalDataStore dataStore = LocalDataStore.getInstance(getActivity());

        final Booking booking = dataStore.getBooking(receipt.getBookId());

        // The services the driver edited take precedence. When none were applied, the booking's
        // own list is used, or an empty list when the booking has none.
        final List<AdditionalFee> servicesTemp = this.services != null ? new ArrayList<AdditionalFee>(services)
                : booking.getServices() != null ? new ArrayList<AdditionalFee>(booking.getServices()) : new ArrayList<AdditionalFee>();

        final JSONArray dataArray = new JSONArray();

        // Only active services are sent. This assumes Observable fills dataArray before the method
        // returns, because the array is returned right away.
        addSubscription(Observable.fromIterable(servicesTemp)
                .filter(AdditionalFee::isActive)
                .forEach(additionalFee -> addServiceJson(dataArray, additionalFee)));

        return dataArray;
    }

    /**
     * Converts the fee to JSON text with Gson and parses it back, so it can go into an org.json
     * array.
     */
    private static void addServiceJson(JSONArray dataArray, AdditionalFee additionalFee) throws JSONException {
        String service = new Gson().toJson(additionalFee);
        JSONObject pickup = new JSONObject(service);
        dataArray.put(pickup);
    }

    @Subscribe
    public void onSocket(ConnectionStatusEvent socketEvent) {
        final String action = socketEvent.status;

        switch (action) {
            case "disconnect": {
                if (DialogHelper.isShowing()) {
                    onSocketAbstractResponse("disconnect", RequestResult.error("disconnect", null));
                    sendRequest(new SocketRequest("cancel", 3, null));
                }
                break;
            }
        }
    }

    @Override
    public void onSocketResponse(String action, RequestResult result) {
        // Buttons are re-enabled on every response; actions not listed below do nothing more here.
        enableAllPaymentButtons();

        switch (action) {
            case "ticketDetail": {
                DialogHelper.closeMessage();
                handleReceiptResponse(result.getModel());
                break;
            }
            case "getGateway": {
                DialogHelper.closeMessage();
                handleStripeCard(result.getModel());
                break;
            }
            case "getSOSPhoneNumber": {
                DialogHelper.closeMessage();
                handleSosNumber(result.getModel());
                break;
            }
        }
    }

    private void handleSosNumber(Object response) {
        // A missing or empty SOSPhoneNumber is stored as "", and callSosNumber then falls back to
        // the default number.
        JSONObject sosObject = (JSONObject) response;
        try {
            String sosNumber = sosObject.has("SOSPhoneNumber") && !TextUtils.isEmpty(sosObject.getString("SOSPhoneNumber")) ? sosObject.getString("SOSPhoneNumber") : "";
            DeviceDb.getInstance(getActivity()).addSOSNumber(sosNumber);

            callSosNumber();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSosDialog() {
        // The dialog's one button starts the police-call flow; the dialog closes with the close
        // label.
        View view = getLayoutInflater().inflate(R.layout.dialog_sos, null, false);

        Button btnCallPolice = view.findViewById(R.id.btnCallPolice);
        btnCallPolice.setOnClickListener(v -> callPoliceNumber(v));

        DialogHelper.showMessage(getActivity(), view, getString(R.string.close));
    }

    /**
     * Starts the location request and closes the dialog. The number lookup and the call happen
     * later, through getSOSPhoneNumber and handleSosNumber.
     */
    private void callPoliceNumber(View view) {

        try {
            LocalDataStore dataStore = LocalDataStore.getInstance(getActivity());
            String zoneId = dataStore.getDriverZoneId();
            requestSosLocation(zoneId);

            DialogHelper.closeMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestSosLocation(String zoneId) {
        // The zone id is not used; the lookup runs on the current location.
        updateLocation(this::sendSosLocation);
    }

    private void sendSosLocation(Location location) {
        JSONObject request = new JSONObject();
        try {
            // Geo is sent as longitude then latitude.
            List<Double> geo = new ArrayList<>();
            geo.add(location.getLongitude());
            geo.add(location.getLatitude());
            request.put("geo", new JSONArray(geo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(new SocketRequest(request, "getSOSPhoneNumber", this));
    }

    /**
     * Sends the SOS position report and calls the stored number, or the default number when none
     * is stored.
     */
    private void callSosNumber() {
        try {
            // The SOS location report is sent on its own through updateLocation, alongside the
            // call.
            fetchLocationForSos();
            String sosNumber = DeviceDb.getInstance(getActivity()).getSOSNumber();
            if (TextUtils.isEmpty(sosNumber)) {
                // get default number instead
                sosNumber = LocalDataStore.getInstance(getActivity()).getSOSDefault();
            }

            // Without the permission it asks and stops. On grant, onRequestPermissionsResult
            // reopens the SOS dialog, so the flow starts over.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, callPermissionRequestCode);
                return;
            }

            // An empty number leaves the tel URI empty.
            String url = "";
            if (!TextUtils.isEmpty(sosNumber)) {
                url = "tel: " + sosNumber;
            }
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            startActivity(intent);
            DialogHelper.closeMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return code 1 opens card entry with the gateway config and a type-2 payment body; any other
     * code shows a toast.
     */
    private void handleStripeCard(Object response) {
        try {
            PaymentConfig config = PaymentConfig.get(response);
            if (1 == config.getReturnCode()) {
                JSONObject jsonObject = buildPaymentObject(2);
                if (jsonObject == null) {
                    return;
                }
                boolean isOneOff = receipt.getPricingType() != 1;
                startActivity(InputCCActivity.getIntent(getActivity(), receipt.getBookId(), isOneOff, receipt.getPricingType(), receipt.getCustomerName(), receipt.getPsgEmail(), jsonObject.toString(), config));
            } else {
                DialogHelper.showToast(getActivity(), R.string.stripe_add_card_error, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReceiptResponse(Object response) {
        // 200 caches the receipt and shows it. 404 and 500 delete the booking and forward
        // ActionEvent(1). Other codes do nothing, since the progress dialog is already closed.
        TripFareResponse dataResponse = TripFareResponse.get(response);

        switch (dataResponse.getReturnCode()) {
            case 200: {
                receipt = dataResponse.getResponse();
                LocalDataStore dataStore = LocalDataStore.getInstance(getActivity());
                dataStore.addReceipt(receipt);
                showReceiptDetails();

                break;
            }
            case 404:
            case 500: {
                try {
                    String tripId = Objects.requireNonNull(this.getArguments()).getString(RECEIPT_KEY);

                    final LocalDataStore dataStore = LocalDataStore.getInstance(getActivity());
                    dataStore.deleteBook(tripId);
                    forwardToActivity(new ActionEvent(1));
                } catch (Throwable ignored) {
                }
                break;
            }
        }
    }

    @Subscribe
    public void paymentComplete(PaymentEvent event) {
        // Action 3 opens the completed screen directly. Action 2 carries a payment result to check
        // first.
        switch (event.getAction()) {
            case 3: {
                openPaymentCompleted(event.getObject());
                break;
            }
            case 2: {
                DialogHelper.closeMessage();
                PaymentResponse completed = PaymentResponse.get((JSONObject) event.getObject());
                String message = null;

                switch (completed.getReturnCode()) {
                    case 200:
                    case 425: {

                        // A result for another booking is ignored, and the buttons stay as they
                        // are.
                        if (!receipt.getBookId().equals(completed.getBookId())) {
                            //bookid not match
                            return;
                        }

                        final LocalDataStore dataStore = LocalDataStore.getInstance(getActivity());

                        // When the driver is not on shift, status 2 is stored and posted on the
                        // bus as DriverStatus(2).
                        if (!completed.isOnShift()) {
                            dataStore.updateStatusDriver(2);
                            bus.post(new DriverStatus(2));
                        }

                        // The booking and receipt are deleted before the completed screen opens.
                        dataStore.deleteBook(receipt.getBookId());
                        dataStore.deleteReceipt(receipt.getBookId());

                        openPaymentCompleted(event.getObject());
                        break;
                    }
                    // 450 offers only direct billing after confirmation; 451 offers the configured
                    // methods again.
                    case 450: {// pre-paid not enough
                        showPrePaidNotEnough(true);
                        break;
                    }
                    case 451: {
                        showPrePaidNotEnough(false);
                        break;
                    }
                    default: {
                        message = getString(ErrorMapper.getErrorCode(completed.getReturnCode()));
                    }
                }

                // Example: mapped text X with server message Y is shown as "X (Y)".
                if (!TextUtils.isEmpty(message)) {
                    enableAllPaymentButtons();
                    if (!TextUtils.isEmpty(completed.getMessage())) {
                        message = String.format(Locale.getDefault(), "%s (%s)", message, completed.getMessage());
                    }
                    DialogHelper.showMessage(getActivity(), message);
                }
                break;
            }
        }
    }

    private void showPrePaidNotEnough(boolean enableVoucher) {
        DialogHelper.showMessageConfirm(getActivity(),
                R.string.pre_paid_not_enough,
                () -> {
                    showPaymentOptions(enableVoucher);
                });
    }

    /**
     * Starts from all buttons hidden, then shows direct billing alone or the configured methods.
     */
    private void showPaymentOptions(boolean enableVoucher) {
        hidePaymentButtons();
        if (enableVoucher) {
            btnDirectBilling.setVisibility(View.VISIBLE);
            return;
        }
        showPaymentMethods();
    }

    private void openPaymentCompleted(Object object) {
        // CLEAR_TOP is set, and the result object is passed as a string under receipt_payment.
        Intent intent = new Intent(getActivity(), PaymentCompletedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("receipt_payment", object.toString());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed before the view it is anchored to is destroyed.
        if (noShowMenu != null) {
            noShowMenu.dismiss();
        }
        super.onDestroyView();
    }

    public String getTitle() {
        return getString(R.string.dropped_off);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The SOS item is added only when SOS is enabled in the store.
        if (LocalDataStore.getInstance(getActivity()).isSOSTurnOn()) {
            inflater.inflate(R.menu.action_sos, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including items other than SOS.
        if (item.getItemId() == R.id.actionSOS) {
            showSosDialog();
        }
        return true;
    }

    private void fetchLocationForSos() {
        // Reports the position together with this receipt's booking id under the sos action;
        // nothing is sent when the location is null.
        updateLocation(this::sendSosRequest);
    }

    private void sendSosRequest(Location location) {
        if (location != null) {
            JSONObject sosInform = new JSONObject();
            try {
                List<Double> geo = new ArrayList<>();
                geo.add(location.getLongitude());
                geo.add(location.getLatitude());
                sosInform.put("geo", new JSONArray(geo));
                sosInform.put("bookId", receipt.getBookId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRequest(new SocketRequest(sosInform, "sos", this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. Other request codes reach super only when
        // granted.
        if (permissions.length > 0) {
            boolean result = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (result) {
                if (requestCode == callPermissionRequestCode) {
                    showSosDialog();
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_pending_activity;
    }
}
