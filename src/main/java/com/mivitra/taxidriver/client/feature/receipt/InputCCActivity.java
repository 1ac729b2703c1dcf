/*
 * Collects a payment card on a driver screen, typed in, scanned with the camera or swiped through
 * an audio-jack reader, checks it against the configured gateway's rules, and sends it over the
 * socket as a trip completion, a hardware purchase or a driver balance top-up. Launch extras build
 * paymentObject, a JSON body that every later step changes in place and that each retry sends
 * again, including retries that carry PIN, OTP or 3-D Secure data. Server replies arrive through
 * onSocketResponse or as a bus PaymentEvent and all go to handleCompleteResponse. That method then
 * finishes the screen, opens a follow-up dialog that calls processPayment again, or shows an
 * error. The swipe reader is created only after audio permission is granted, and it then follows
 * the activity lifecycle.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.payment.CardEditText;
import com.mivitra.taxidriver.client.core.payment.CardHolderEditText;
import com.mivitra.taxidriver.client.core.payment.CvvEditText;
import com.mivitra.taxidriver.client.core.payment.MonthYearEditText;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.CardData;
import unnamed.CardInputListener;
import unnamed.CardReader;
import unnamed.CardType;
import unnamed.CountryAdapter;
import unnamed.DeviceDb;
import unnamed.DialogHelper;
import unnamed.EmailValidator;
import unnamed.ErrorMapper;
import unnamed.LocaleUtils;
import io.reactivex.Observable;
import unnamed.PaymentConfig;
import unnamed.PaymentEvent;
import unnamed.PaymentMethodConfig;
import unnamed.PaymentResponse;
import unnamed.SchedulerTransformer;
import unnamed.SocketRequest;
import unnamed.RequestResult;
import unnamed.StringSpinnerAdapter;
import unnamed.TokenInputDialog;
import unnamed.TrackCardData;
import unnamed.CheckUnionResponse;
import unnamed.UserInfo;
import unnamed.AppApi;
import unnamed.LocalDataStore;
import unnamed.DriverStatus;

/**
 * Implements all three listener interfaces so that the card fields, the card-type detector and the
 * swipe reader all call back into this one instance.
 */
public class InputCCActivity extends BaseDriverActivity implements CardInputListener, CardReader.Callbacks,CardEditText.OnCardTypeChangeListener {
    @BindView(R.id.edtCardHolder)
    CardHolderEditText mHolderEt;
    @BindView(R.id.edtCardNumber)
    CardEditText mCardEt;
    @BindView(R.id.edtExpDate)
    MonthYearEditText mMonthYearEt;
    @BindView(R.id.edtCVV)
    CvvEditText mCvvEt;
    @BindView(R.id.edtCreditCode)
    EditText edtCreditCode;
    @BindView(R.id.llForUnion)
    LinearLayout llForUnion;
    @BindView(R.id.edtAddress)
    EditText mAddressEt;
    @BindView(R.id.editCity)
    EditText mCityEt;
    @BindView(R.id.editState)
    EditText mStateEt;
    @BindView(R.id.edtPostalCode)
    EditText mZipEt;
    @BindView(R.id.spnCountry)
    AutoCompleteTextView mCountrySpin;
    @BindView(R.id.containZipCode)
    View mContainZipCode;
    @BindView(R.id.spnCreditType)
    Spinner spnCreditType;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    /**
     * Filled by the inject adapter before onCreate, which uses it to set the title.
     */
    @Inject ActionBar actionBar;

    /**
     * Starts true, but onCreate replaces it with the extra (default false) and then ANDs in the
     * gateway's zip setting, and an isShowZipCode reply can clear it further. It controls whether
     * the address block is shown, whether it is checked and whether it is sent.
     */
    private boolean isShowZip = true;
    private PaymentMethodConfig gateway;
    /**
     * True only when the pricingType extra is 1. It chooses the live or the test publishable key
     * for Stripe tokenization.
     */
    private boolean isLiveMode;
    /**
     * A value of 1 means a driver balance top-up. In that case the email falls back to the
     * logged-in user, the socket command is topupDriverBalance with mode 0, and dismissing an
     * error finishes the screen. Any other value, 0 by default, is a trip or hardware payment.
     */
    private int transactionType = 0;
    /**
     * The last status the reader reported, or DOWNLOAD while configuration progress is arriving. A
     * later CANCELLED status reads it to choose which failure toast to show.
     */
    private CardReader.ReaderStatus readerStatus;
    /**
     * Parsed from the launch extra and changed in place by every submit, so keys such as token
     * stay in it for later attempts. A JSONException while parsing is only logged.
     */
    private JSONObject paymentObject;
    /**
     * Holds whichever follow-up dialog is current: the PIN/OTP prompt, the email prompt or the
     * code prompt. Each new dialog replaces the reference, and cancelSmsDialog cancels the
     * current one when a reply arrives.
     */
    private AlertDialog smsDialog;
    private CardReader cardReader;
    /**
     * Created once by showDownloadProgress on the first download progress event, and cancelled
     * when the reader reports DONE_DOWNLOAD.
     */
    AlertDialog progressDialog;
    private TextView progressMessage;
    /**
     * Labels for the Union ID-document spinner. The selected label text itself is sent as
     * creditType, so the order must match the spinner.
     */
    private String[] creditTypes;
    /**
     * Gateway settings for the zone, taken from the launch extra. When present they replace the
     * app-wide gateway and Stripe key, and in multi-gateway mode they add zoneId to the payload.
     */
    private PaymentConfig gatewayZone;
    /**
     * Kept across attempts. Once it is filled from the user profile, the intent or the email
     * dialog, processPayment does not look it up again.
     */
    private String email = "";

    /**
     * Builds the launch intent for a trip receipt. bookId is shown in the title and is used to
     * delete the stored book and receipt on success. No type extra is set, so transactionType
     * stays 0.
     */
    public static Intent getIntent(Context context, String bookId, boolean isShowZip,
                                   int pricingType, String psgName, String psgEmail,
                                   String paymentObject, PaymentConfig gatewayZone) {
        Intent intent = new Intent(context, InputCCActivity.class);
        intent.putExtra("paymentObject", paymentObject);
        intent.putExtra("bookId", bookId);
        intent.putExtra("pricingType", pricingType);
        intent.putExtra("psgName", psgName);
        intent.putExtra("psgEmail", psgEmail);
        intent.putExtra("isShowZip",isShowZip);
        intent.putExtra("gatewayZone",gatewayZone);

        return intent;
    }

    /**
     * Builds the launch intent for flows with no booking, such as a type 1 top-up. The zip block
     * is requested here, but onCreate still ANDs this with the gateway's zip setting.
     */
    public static Intent getIntent(Context context, int type, String paymentObject, PaymentConfig gatewayZone) {
        Intent intent = new Intent(context, InputCCActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isShowZip",true);
        intent.putExtra("paymentObject", paymentObject);
        intent.putExtra("gatewayZone",gatewayZone);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.input_cc_activity;
    }

    /**
     * Reads the extras and picks the gateway. It then either submits at once for gateways that
     * need no card data here, or sets up the card form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvStatus.setText(R.string.disconnect);
        TextView tvTitleSwipe = (TextView) findById(R.id.tvTitleSwipe);
        tvTitleSwipe.setText(Html.fromHtml(getString(R.string.card_swiping)));
        Intent it = getIntent();
        try {
            paymentObject = new JSONObject(it.getStringExtra("paymentObject"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // pricingType 1 selects live mode. Any other value, including a missing extra read as 0,
        // selects test mode.
        int mode = it.getIntExtra("pricingType", 0);
        isLiveMode = mode == 1;
        isShowZip = it.getBooleanExtra("isShowZip",false);
        transactionType = it.getIntExtra("type", 0);
        gatewayZone = (PaymentConfig) it.getSerializableExtra("gatewayZone");
        String bookId = it.getStringExtra("bookId");
        if (!TextUtils.isEmpty(bookId)) {
            actionBar.setTitle(getString(R.string.bookID) + ": " + bookId);
        } else {
            actionBar.setTitle(R.string.credit_card);
        }
        // The zone's gateway wins. Without a zone, the app-wide "credit" payment method is used.
        if (gatewayZone != null) {
            gateway = gatewayZone.getGateway();
        } else {
            LocalDataStore appSettings = LocalDataStore.getInstance(this);
            gateway = appSettings.getPaymentMethods("credit");
        }
        // Only this gateway uses the swipe reader. For any other gateway cardReader stays null,
        // and the lifecycle hooks skip it.
        if ("Bluefin".equalsIgnoreCase(gateway.getGateway())) {
            requestAudioPermission();
        }
        String gw = gateway.getGateway();
        // These two gateways skip the form. processPayment(null) sends the launch payload straight
        // away, and none of the form setup below runs.
        if (gw.equalsIgnoreCase("Expresspay") || gw.equalsIgnoreCase("PayCorp")) {
            processPayment(null);
        }else {
            // The address block is shown only if both the caller and the gateway allow it. For
            // example, an extra of true with a gateway setting of false hides it, and
            // processPayment then skips the address checks.
            isShowZip = isShowZip && gateway.isZipCodeShow();
            mContainZipCode.setVisibility(isShowZip ? View.VISIBLE : View.GONE);
            setFieldListeners();
            CountryAdapter mCountryAdapter = new CountryAdapter(this);
            mCountryAdapter.addAll(LocaleUtils.getCountries());
            mCountrySpin.setAdapter(mCountryAdapter);
            // Opens the country list as soon as the field gains focus, so the driver can pick a
            // country without typing first.
            mCountrySpin.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    mCountrySpin.showDropDown();
                }
            });
            creditTypes = new String[]{
                    getResources().getString(R.string.id_card),
                    getResources().getString(R.string.passport),
                    getResources().getString(R.string.officer_pass),
                    getResources().getString(R.string.hm_visiter_pass),
                    getResources().getString(R.string.t_visiter_pass),
                    getResources().getString(R.string.other)};
            ArrayAdapter<String> adapter = new StringSpinnerAdapter(this, R.layout.item_spinner_cab, creditTypes);
            spnCreditType.getLayoutParams();
            spnCreditType.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Asterisks mark the fields that processPayment requires. State is marked only for the
            // gateway whose submit checks it.
            mHolderEt.setHint(getString(R.string.card_holder) + " *");
            mCardEt.setHint(getString(R.string.input_card_number) + " *");
            mMonthYearEt.setHint(getString(R.string.exp_date) + " *");
            mCvvEt.setHint(getString(R.string.security_code) + " *");
            mAddressEt.setHint(getString(R.string.address) + " *");
            mCityEt.setHint(getString(R.string.city) + " *");
            mZipEt.setHint(getString(R.string.postal_code) + " *");
            mCountrySpin.setHint(getString(R.string.select_country) + " *");
            if (gw.equalsIgnoreCase("jetpay"))
                mStateEt.setHint(getString(R.string.state) + " *");
        }
    }

    /**
     * If RECORD_AUDIO is missing, requests it with code 105 and leaves reader creation to
     * onRequestPermissionsResult. Otherwise creates the reader immediately.
     */
    private void requestAudioPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    105);
        } else {
            cardReader = CardReader.with(this);
            cardReader.setCallbacks(this);
            cardReader.onCreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cardReader != null) {
            cardReader.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant for request 105 creates the reader; the length check keeps grantResults[0]
        // from being read when the results are empty. A denial or any other code goes to the
        // superclass, leaving no reader and the status text at "disconnect".
        if (requestCode == 105 && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cardReader = CardReader.with(this);
            cardReader.setCallbacks(this);
            cardReader.onCreate();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cardReader != null) {
            cardReader.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The reader is released before super.onDestroy, while the activity is still fully alive.
        if (cardReader != null) {
            cardReader.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Registers this activity so each field reports when it is full. The card field also reports
     * card-type changes and receives the gateway code, which defaults when no gateway is set.
     */
    private void setFieldListeners() {
        mCardEt.setFullTextListener(this, this, gateway != null ? gateway.getGateway() : "Braintree");
        mMonthYearEt.setFullTextListener(this);
        mCvvEt.setFullTextListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDone:
                processPayment(null);
                return true;

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @OnClick({R.id.btnScanCard})
    public void onScanCardClick() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);

        startActivityForResult(scanIntent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies only the scanned number, so expiry and CVV are still typed by hand. A cancelled
        // scan has no result extra and changes nothing.
        if (requestCode == 100) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                mCardEt.setText(scanResult.cardNumber);
            }
        }
    }

    /**
     * The single submit path. It is called by the Done action, the email, PIN/OTP and code
     * dialogs, and the 3-D Secure callback with threeDsData. Fields are checked in screen order,
     * and the first failure shows a toast and takes focus. On success the card goes into
     * paymentObject and is either tokenized with Stripe first or sent directly.
     */
    private void processPayment(String threeDsData) {
        String gatewayCode = gateway != null ? gateway.getGateway() : "mercury";
        try {
            // Replaced on every call. A null value removes the key, so a plain submit does not
            // resend earlier 3-D Secure data.
            paymentObject.put("data3ds", threeDsData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These gateways take no card fields, so the socket call goes out with paymentObject as it
        // is.
        if("Expresspay".equalsIgnoreCase(gatewayCode)||"PayCorp".equalsIgnoreCase(gatewayCode)){
            DialogHelper.showProgress(this);
            sendPayment();
            return;
        }
        String cardHolder = mHolderEt.getText().toString();
        String expDate = mMonthYearEt.getExpDateYear();
        String cvv = mCvvEt.getText().toString();

        String address = mAddressEt.getText().toString();
        String city = mCityEt.getText().toString();
        String state = mStateEt.getText().toString();
        String zipCode = mZipEt.getText().toString();
        String cardNumber = mCardEt.getCardNumber();
        String country = mCountrySpin.getText().toString();
        String unionCode = edtCreditCode.getText().toString().trim();
        boolean isEmail = gateway.isRequireEmail();
        boolean isName = gateway.isRequireName();
        boolean isPayFort = gatewayCode.equalsIgnoreCase("Payfort");

        // Looks for an email in this order: the cached value, then the logged-in user for a top-up
        // or the psgEmail extra otherwise. If it is still empty, the email dialog opens and this
        // submit stops; the dialog calls processPayment again.
        if (isEmail) {
            if (TextUtils.isEmpty(email)) {
                if (transactionType == 1) {
                    UserInfo userInfo = LocalDataStore.getInstance(this).getUserInfo();
                    if (userInfo != null) {
                        email = userInfo.getEmail();
                    }
                } else {
                    email = getIntent().getStringExtra("psgEmail");
                }
            }
            if (TextUtils.isEmpty(email)) {
                showEmailDialog();
                return;
            }
        }

        if (TextUtils.isEmpty(cardHolder)) {
            DialogHelper.showToast(this, R.string.error_input_cardholder, false);
            mHolderEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(cardNumber)) {
            DialogHelper.showToast(this, R.string.error_input_card_number, false);
            mCardEt.requestFocus();
            return;
        }
        // For this gateway the number and CVV only need to be non-empty. Their validity checks are
        // skipped.
        if (!isPayFort && !mCardEt.isValid()) {
            DialogHelper.showToast(this, R.string.error_card_number_invalid, false);
            mCardEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mMonthYearEt.getText())) {
            DialogHelper.showToast(this, R.string.error_input_exp_date, false);
            mMonthYearEt.requestFocus();
            return;
        }
        if (!mMonthYearEt.isValid()) {
            DialogHelper.showToast(this, R.string.error_exp_date_invalid_format, true);
            mMonthYearEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(cvv)) {
            DialogHelper.showToast(this, R.string.error_input_security_code, false);
            mCvvEt.requestFocus();
            return;
        }

        if (!isPayFort && !mCvvEt.isValid()) {
            DialogHelper.showToast(this, R.string.cvv_invalid, false);
            mCvvEt.requestFocus();
            return;
        }
        // The address fields are checked only while the block is visible, and state is required
        // only for one gateway.
        if (isShowZip) {
            if (TextUtils.isEmpty(address)) {
                DialogHelper.showToast(this, R.string.error_input_address, false);
                mAddressEt.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(city)) {
                DialogHelper.showToast(this, R.string.error_input_city, false);
                mCityEt.requestFocus();
                return;
            }

            if (gatewayCode.equalsIgnoreCase("jetpay")) {
                if (TextUtils.isEmpty(state)) {
                    DialogHelper.showToast(this, R.string.enter_state, false);
                    mStateEt.requestFocus();
                    return;
                }
            }

            if (TextUtils.isEmpty(zipCode)) {
                DialogHelper.showToast(this, R.string.postal_code_input_error, false);
                mZipEt.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(country)) {
                DialogHelper.showToast(this, R.string.error_input_country, false);
                mCountrySpin.requestFocus();
                return;
            }
        }
        // A Union card needs an ID code. Its type comes from the card field or from the BIN check
        // in checkUnionCard.
        if (TextUtils.isEmpty(unionCode) && mCardEt.getCardType() == CardType.UNION_PAY) {
            DialogHelper.showToast(this, R.string.null_credit_code, false);
            edtCreditCode.requestFocus();
            return;
        }
        // Any exception while filling the payload is only logged, and the submit goes on with
        // whatever was written.
        try {
            paymentObject.put("cardNumber", cardNumber);
            paymentObject.put("expiredDate", expDate);
            paymentObject.put("cvv", cvv);
            paymentObject.put("cardHolder", cardHolder);
            if (isEmail) {
                paymentObject.put("email", email);
            }
            if (isName) {
                paymentObject.put("name", cardHolder);
            }
            if (mCardEt.getCardType() == CardType.UNION_PAY) {
                paymentObject.put("creditType", creditTypes[spnCreditType.getSelectedItemPosition()]);
                paymentObject.put("creditCode", unionCode);
            }
            if (isShowZip) {
                paymentObject.put("postalCode", zipCode);
                paymentObject.put("street", address);
                paymentObject.put("city", city);
                paymentObject.put("state", state);
                paymentObject.put("country", country);
            }
            // zoneId is added only in multi-gateway mode and only when a zone config was passed.
            if (LocalDataStore.getInstance(this).isMultiGateway() && gatewayZone != null) {
                paymentObject.put("zoneId", gatewayZone.getZoneId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The card is turned into a Stripe token on the device, using the zone key or the app-wide
        // key for the current mode. The token is serialized with Gson into "token", and the same
        // socket call follows. An empty key shows error_415 and returns before any progress dialog
        // appears.
        if (gatewayCode.equalsIgnoreCase("Stripe")) {
            try {
                String pubKey;
                if(gatewayZone!=null){
                    pubKey = gatewayZone.getKey(isLiveMode);
                }else{
                    pubKey = LocalDataStore.getInstance(this)
                            .getPublicKey(isLiveMode);
                }
                if(TextUtils.isEmpty(pubKey)){
                    DialogHelper.showToast(this,R.string.error_415,false);
                    return;
                }
                DialogHelper.showProgress(this);
                int[] yearMonth = mMonthYearEt.getExpDate();
                // Element 0 is passed as the expiry month and element 1 as the year, following the
                // builder's argument order.
                Card.Builder builder = new Card.Builder(cardNumber, yearMonth[0], yearMonth[1], cvv)
                        .name(cardHolder);
                if (isShowZip) {
                    builder.addressZip(zipCode)
                            .addressLine1(address)
                            .addressCity(city)
                            .addressState(state)
                            .addressCountry(country);
                }
                Stripe stripe = new Stripe(this, pubKey);
                stripe.createToken(builder.build(), new TokenCallback() {
                    @Override
                    public void onError(final Exception error) {
                        // If tokenization fails, Stripe's message is shown and nothing is sent to
                        // the server.
                        DialogHelper.showMessage(InputCCActivity.this,
                                error.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(final Token token) {
                        try {
                            paymentObject.put("token", new Gson().toJson(token));
                            sendPayment();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while building the card or requesting the token closes the
                // progress dialog and shows the exception's message.
                DialogHelper.closeMessage();
                DialogHelper.showMessage(InputCCActivity.this, e.getLocalizedMessage());
            }
        } else {
            DialogHelper.showProgress(this);
            sendPayment();
        }
    }

    /**
     * Chooses the command: a top-up sends topupDriverBalance with mode 0. Otherwise it sends
     * payForHardWare if the payload has "destination", or complete if not, both with mode 15. For
     * example, type 0 with a destination key gives payForHardWare in mode 15.
     */
    private void  sendPayment(){
        String command = transactionType==1?"topupDriverBalance":(paymentObject.has("destination")?"payForHardWare":"complete");
        int mode = transactionType==1?0:15;
        SocketRequest message = new SocketRequest(paymentObject,command,this);
        message.setMode(mode);
        callSocket(message);
    }

    /**
     * Sends swiped track data as paymentType 4. None of the typed-field checks run, and mode 15 is
     * always used.
     */
    private void submitSwipedCard(String tracks) {
        try {
            paymentObject.put("paymentType", 4);
            paymentObject.put("cardTracks", tracks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String command = paymentObject.has("destination")?"payForHardWare":"complete";
        SocketRequest message = new SocketRequest(paymentObject,command,this);
        message.setMode(15);
        callSocket(message);
    }

    @Override
    public void onSocketResponse(String command, RequestResult socketResponse) {
        // Failed replies are dropped here; no dialog is closed or shown.
        if (!socketResponse.isSuccess()) {
            return;
        }
        switch (command) {
            case "isShowZipCode":
                // ANDed with the current value, so this reply can hide the zip block but never
                // show it.
                isShowZip = isShowZip && (boolean) socketResponse.getModel();
                mContainZipCode.setVisibility(isShowZip ? View.VISIBLE : View.GONE);
                break;
            case "complete":
                try {
                    JSONObject jsonRes = ((JSONObject) socketResponse.getModel()).getJSONObject("response");
                    // If the server reports the driver off shift, the stored status becomes 2 and
                    // DriverStatus(2) is posted. A parse failure is only logged, and the reply is
                    // still handled below.
                    if (jsonRes.has("onShift") && !jsonRes.getBoolean("onShift")) {
                        LocalDataStore appSettings = LocalDataStore.getInstance(this);
                        appSettings.updateStatusDriver(2);
                        bus.post(new DriverStatus(2));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogHelper.closeMessage();
                handleCompleteResponse(command, (JSONObject) socketResponse.getModel());
                break;
            case "topupDriverBalance":
                DialogHelper.closeMessage();
                handleCompleteResponse(command, (JSONObject) socketResponse.getModel());
                break;
            default:
        }
    }

    /**
     * Completion results can also arrive on the bus. Action 1 is handled exactly like a socket
     * "complete" reply.
     */
    @Subscribe
    public void onPaymentComplete(PaymentEvent message) {
        if (message.getAction() == 1) {
            DialogHelper.closeMessage();
            handleCompleteResponse("complete", (JSONObject) message.getObject());
        }
    }

    /**
     * Shows the PIN prompt (isPin true) or the OTP prompt. The entry gets a prefix, so 1234
     * becomes "PIN1234" or "OTP1234", and it is resubmitted as data3ds. The button is then blocked
     * for 20 seconds and the dialog is cancelled.
     */
    private void showPinDialog(boolean isPin) {
        AlertDialog.Builder alertDlgBuilder = DialogHelper.getBuilder(this);
        @SuppressLint("InflateParams")
        View dlgView = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);
        final EditText edtPin = (EditText) dlgView.findViewById(R.id.edtSMSCode);
        TextView tvPinTitle = (TextView) dlgView.findViewById(R.id.tvPIN);
        alertDlgBuilder.setCancelable(false);
        String title;
        String message;
        if (isPin) {
            title = getString(R.string.pin);
            message = getString(R.string.enter_pin);
        } else {
            title = getString(R.string.otp);
            message = getString(R.string.enter_otp);
        }
        tvPinTitle.setText(title);
        edtPin.setHint(message);
        if (isPin) {
            // The null button listeners are replaced in the show listener, so an empty entry shows
            // a toast instead of closing the dialog.
            alertDlgBuilder.setView(dlgView).setPositiveButton(getString(R.string.next), null).setNegativeButton(getString(R.string.cancel), null);
        } else {
            alertDlgBuilder.setView(dlgView).setPositiveButton(getString(R.string.done), null).setNegativeButton(getString(R.string.cancel), null);
        }

        smsDialog = alertDlgBuilder.create();
        smsDialog.setOnShowListener(dialog -> {
            Button button = smsDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(edtPin.getText().toString().trim())) {
                    String pin = edtPin.getText().toString().trim();
                    String value = isPin ? "PIN" + pin : "OTP" + pin;
                    processPayment(value);
                    edtPin.setText("");
                    button.setClickable(false);
                    addSubscription(Observable.timer(20000, TimeUnit.MILLISECONDS)
                            .subscribe(aLong -> button.setClickable(true)));
                    smsDialog.cancel();
                } else {
                    if (isPin) {
                        DialogHelper.showToast(this, R.string.please_enter_pin, false);
                    } else {
                        DialogHelper.showToast(this, R.string.enter_otp, false);
                    }
                }
            });
        });
        smsDialog.show();
    }

    /**
     * Prompts for a missing email. Empty input does nothing, and an invalid address shows a toast.
     * A valid address is saved in email and the payment is resubmitted, after which the button is
     * blocked for 20 seconds.
     */
    private void showEmailDialog() {
        AlertDialog.Builder alertDlgBuilder = DialogHelper.getBuilder(this);
        @SuppressLint("InflateParams")
        View dlgView = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);
        final EditText edtPin = (EditText) dlgView.findViewById(R.id.edtSMSCode);
        TextView tvPinTitle = (TextView) dlgView.findViewById(R.id.tvPIN);
        alertDlgBuilder.setCancelable(false);
        String title = getString(R.string.email_required);
        tvPinTitle.setText(title);
        edtPin.setHint(R.string.email);
        edtPin.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        alertDlgBuilder.setView(dlgView).setPositiveButton(getString(R.string.submit), null).setNegativeButton(getString(R.string.cancel), null);

        smsDialog = alertDlgBuilder.create();
        smsDialog.setOnShowListener(dialog -> {
            Button button = smsDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(edtPin.getText().toString().trim())) {
                    if (EmailValidator.validate(edtPin.getText().toString().trim())) {
                        email = edtPin.getText().toString().trim();
                        processPayment(null);
                        edtPin.setText("");
                        button.setClickable(false);
                        addSubscription(Observable.timer(20000, TimeUnit.MILLISECONDS)
                                .subscribe(aLong -> button.setClickable(true)));
                        smsDialog.cancel();
                    } else {
                        DialogHelper.showToast(this, R.string.invalidate_email, false);
                    }
                }
            });
        });
        smsDialog.show();
    }

    /**
     * Acts on the returnCode. 200 and 425 finish the payment or open a payment URL. 468 and 469
     * ask for a PIN or OTP, 457 asks for a code, and 474 and 476 only show a toast. Every other
     * code builds an error message shown below.
     */
    private void handleCompleteResponse(String command, JSONObject response) {
        String errorMsg = null;
        PaymentResponse paymentResponse = PaymentResponse.get(response);
        switch (paymentResponse.getReturnCode()) {
            case 200:
            case 425:
                // When a URL is present, the payment page dialog opens and the screen stays. That
                // dialog's result comes back through onThreeDsResult as 3-D Secure data.
                if (!TextUtils.isEmpty(paymentResponse.getUrl())) {
                    showPaymentUrl(paymentResponse.getUrl());
                    return;
                }else{
                    // A top-up returns RESULT_OK to its caller and skips the booking cleanup.
                    if("topupDriverBalance".equals(command)){
                        setResult(Activity.RESULT_OK);
                        finish();
                        return;
                    }
                    LocalDataStore appSettings = LocalDataStore.getInstance(this);
                    boolean isOnShift = paymentResponse.isOnShift();
                    if(!isOnShift){
                        appSettings.updateStatusDriver(2);
                        bus.post(new DriverStatus(2));
                    }
                    // A successful trip payment removes the stored book and receipt for this
                    // bookId, posts PaymentEvent action 3, closes any follow-up dialog and
                    // finishes.
                    String bookId = getIntent().getStringExtra("bookId");
                    appSettings.deleteBook(bookId);
                    appSettings.deleteReceipt(bookId);
                    bus.post(new PaymentEvent(response, 3));
                    cancelSmsDialog();
                    finish();
                }
                break;
            case 470:
                errorMsg = getString(R.string.email_required);
                cancelSmsDialog();
                break;
            case 471:
                errorMsg = getString(R.string.invalid_pin);
                cancelSmsDialog();
                break;
            case 472:
                errorMsg = getString(R.string.invalid_otp);
                cancelSmsDialog();
                break;
            case 457:
                showCodeDialog();
                break;
            case 469:
                // For OTP, any open dialog is cancelled before the new prompt is built.
                if (smsDialog != null)
                    smsDialog.cancel();
                showPinDialog(false);
                break;
            case 468:
                showPinDialog(true);
                break;
            case 461:
                errorMsg = getString(R.string.card_unsupport);
                cancelSmsDialog();
                break;
            case 459:
                errorMsg = getString(R.string.bank_unsupport);
                cancelSmsDialog();
                break;
            case 464:
                errorMsg = getString(R.string.bank_unsupport_code);
                cancelSmsDialog();
                break;
            case 458:
                errorMsg = getString(R.string.author_failed);
                cancelSmsDialog();
                break;
            case 462:
                errorMsg = getString(R.string.card_name_invalid);
                cancelSmsDialog();
                break;
            case 474:
                DialogHelper.showToast(this,R.string.empty_name,false);
                break;
            case 476:
                DialogHelper.showToast(this,R.string.code_476,false);
                break;
            default:
                // Unlisted codes get their text resource from ErrorMapper.
                errorMsg = getString(ErrorMapper.getErrorCode(paymentResponse.getReturnCode()));
                break;
        }
        // errorMsg is set only for error codes. The server's message is added in parentheses, so
        // "Invalid PIN" with message "expired" becomes "Invalid PIN (expired)". Dismissing the
        // message finishes the screen only for a top-up.
        if (!TextUtils.isEmpty(errorMsg)) {
            String message = TextUtils.isEmpty(paymentResponse.getMessage())? errorMsg : String.format(Locale.getDefault(), "%s (%s)", errorMsg, paymentResponse.getMessage());
            DialogHelper.showMessage(this, message, ()->{
                finishIfTopUp();
            });
        }
    }

    /**
     * Only top-ups close on error. A trip payment stays open so the driver can correct the card
     * and retry.
     */
    private void finishIfTopUp(){
        if(transactionType==1){
            finish();
        }
    }

    /**
     * Cancels the current follow-up dialog if it is showing, once a reply for it has arrived.
     */
    private void cancelSmsDialog() {
        if (smsDialog != null && smsDialog.isShowing()) {
            smsDialog.cancel();
        }
    }

    /**
     * Prompts for a code and sends the trimmed text as data3ds, with no emptiness check. The
     * dialog stays open after submit until a reply cancels it, and the button is blocked for 20
     * seconds.
     */
    private void showCodeDialog() {
        AlertDialog.Builder alertDlgBuilder = DialogHelper.getBuilder(this);
        @SuppressLint("InflateParams")
        View dlgView = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);
        final EditText edtSMS = (EditText) dlgView.findViewById(R.id.edtSMSCode);
        alertDlgBuilder.setView(dlgView).setPositiveButton(getString(R.string.done), null).setNegativeButton(getString(R.string.cancel), null);
        smsDialog = alertDlgBuilder.create();
        smsDialog.setOnShowListener(dialog -> {
            Button button = smsDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                processPayment(edtSMS.getText().toString().trim());
                edtSMS.setText("");
                button.setClickable(false);
                addSubscription(Observable.timer(20000, TimeUnit.MILLISECONDS).subscribe(aLong -> button.setClickable(true)));
            });
        });
        smsDialog.show();
    }

    /**
     * The payment URL dialog returns its result here. The result is cast to String and resubmitted
     * as 3-D Secure data.
     */
    private void onThreeDsResult(Object response) {
        this.processPayment((String) response);
    }

    private void showPaymentUrl(String url) {
        new TokenInputDialog(this, url, this::onThreeDsResult).show();
    }

    /**
     * Element 0 is the card number, 1 the expiry, and anything else the CVV. Each one moves focus
     * to the next field. A complete card number also starts the Union BIN check.
     */
    @Override
    public void onFullTextChange(int currentElement) {
        switch (currentElement) {
            case 0:
                checkUnionCard();
                mMonthYearEt.requestFocus();
                break;
            case 1:
                mCvvEt.requestFocus();
                break;
            default:
                if (isShowZip) {
                    mAddressEt.requestFocus();
                }
                break;
        }
    }

    /**
     * Hides the Union block, and stops if the card is already typed as Union. Only fleets listed
     * in FLEET_BINCHECK ask the server whether the number is a Union card.
     */
    private void checkUnionCard() {
        llForUnion.setVisibility(View.GONE);
        if (mCardEt.getCardType() == CardType.UNION_PAY) {
            return;
        }
        String fleetId = DeviceDb.getInstance(this).getFleetId();
        if (PaymentMethodConfig.FLEET_BINCHECK.contains(fleetId)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("fleetId", fleetId);
            params.put("cardNumber", mCardEt.getCardNumber());
            AppApi api = QUpRestAdapter.createApi(this, AppApi.class);
            addSubscription(api.checkUnion(params).compose(SchedulerTransformer.apply())
                    .subscribe(this::onUnionCheckResult, this::onUnionCheckError));
        }
    }

    private void onUnionCheckResult(CheckUnionResponse r) {
        // Only a 200 code with a true response marks the card as Union and shows the ID-document
        // fields. Anything else hides them.
        if (r.getReturnCode() == 200 && r.isResponse()) {
            mCardEt.updateCardType(CardType.UNION_PAY);
            llForUnion.setVisibility(View.VISIBLE);
        } else {
            llForUnion.setVisibility(View.GONE);
        }

    }

    private void onUnionCheckError(Throwable e) {
        // Passes the throwable to RequestResult.error and hides the Union block, so a failed
        // check falls back to a non-Union card.
        RequestResult.error("error", e);
        llForUnion.setVisibility(View.GONE);
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        // Keeps the CVV field's card type in step with the number field.
        mCvvEt.setCardType(cardType);
    }

    @Override
    public void onStatusChange(CardReader.ReaderStatus status) {
        // Updates the status label. CONNECTED starts a swipe immediately. CANCELLED picks its
        // toast from the previous status: after DOWNLOAD it is the auto-detect error, after
        // PROCESSING it is the swipe failure, and otherwise nothing is shown.
        switch (status) {
            case CONNECTING:
                tvStatus.setText(R.string.connecting);
                break;
            case CONNECTED:
                tvStatus.setText(R.string.connected);
                cardReader.beginSwipe();
                break;
            case DISCONNECTED:
                tvStatus.setText(R.string.disconnect);
                break;
            case PREPARE_FOR_SWIPE:
                tvStatus.setText(R.string.ready_for_card);
                break;
            case PROCESSING:
                tvStatus.setText(R.string.processing);
                break;
            case CANCELLED:
                if (readerStatus != null) {
                    switch (readerStatus) {
                        case DOWNLOAD:
                            DialogHelper.showToast(this, R.string.error_auto_detect_unimag, false);
                            break;
                        case PROCESSING:
                            DialogHelper.showToast(this, R.string.swipe_card_failed, false);
                            break;
                    }
                }
                break;
            case DONE_DOWNLOAD:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                break;
            default:
                tvStatus.setText(R.string.disconnect);
                break;
        }
        // Set last, so the CANCELLED branch above still sees the previous status.
        readerStatus = status;
    }

    @Override
    public void onDownloading(int percentage) {
        // Marks the reader as downloading, so a cancel during configuration shows the auto-detect
        // error.
        readerStatus = CardReader.ReaderStatus.DOWNLOAD;
        runOnUiThread(() -> {
            if (progressMessage != null) {
                progressMessage.setText(getString(R.string.auto_config_unimag, String.valueOf(percentage)));
            }
            showDownloadProgress();
        });
    }

    /**
     * Creates the progress dialog only once, starting at 0 percent. Later downloading events
     * update progressMessage instead.
     */
    private void showDownloadProgress() {
        if (progressDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.progress_bar, null, false);
            progressMessage = (TextView) view.findViewById(R.id.tvMess);
            progressMessage.setText(getString(R.string.auto_config_unimag, "0"));
            progressDialog = DialogHelper.getBuilder(this)
                    .setView(view)
                    .show();
        }
    }

    @Override
    public void onTimeOut(String message) {
        DialogHelper.showToast(this, message, true);
    }

    @Override
    public void onCardData(CardData cardData) {
        // Only track data is submitted. Any other card data shows a swipe failure and sends
        // nothing.
        if (cardData instanceof TrackCardData) {
            DialogHelper.showProgress(this);
            submitSwipedCard(((TrackCardData) cardData).getTrackData());
        } else {
            DialogHelper.showMessage(this, R.string.swipe_card_failed);
        }
    }
}
