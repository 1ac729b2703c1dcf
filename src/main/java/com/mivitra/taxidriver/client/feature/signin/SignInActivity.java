/*
 * Signs a driver in through the socket register. onClickSend builds a UserInfo from the login
 * field, the picked country and a password or SMS code, keeps it in signingInUser, and register()
 * sends it; onSocketResponse then acts on the reply's return code, storing the driver, asking for
 * a secret, re-registering or showing a message. onCreate reads the login mode from DeviceDb and
 * the intent, and showLoginMode applies it, while updateSendButton gates sending on the terms box
 * and, in code mode, a typed code. The forgot panel posts a password reset over REST, and Custom
 * server fields are stored before either request.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppApi;
import unnamed.AuthResponse;
import unnamed.BaseDriverActivity;
import unnamed.CountryDropAdapter;
import unnamed.CountryInfo;
import unnamed.DeviceDb;
import unnamed.DialogHelper;
import unnamed.LocalDataStore;
import unnamed.PhoneFormat;
import unnamed.PhoneNumberTextWatcher;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.ResetPasswordResponse;
import unnamed.SchedulerTransformer;
import unnamed.SocketBus;
import unnamed.SocketRequest;
import unnamed.StringWrapper;
import unnamed.UserInfo;

/**
 * Sign-in screen: the driver signs in with phone number (or username when the fleet signs drivers
 * in by username) and, when the fleet asks for one, a password or an SMS code, through the socket
 * register. Also holds the forgot-password form, the country picker, the terms row and the server
 * settings a tester points the app at.
 */
public class SignInActivity extends BaseDriverActivity {

    @BindView(R.id.tvCountryFlag)
    TextView tvCountryFlag;
    @BindView(R.id.tvCountryCode)
    TextView tvCountryCode;
    @BindView(R.id.phone)
    EditText mPhoneEdit;
    @BindView(R.id.edtVerifyCode)
    EditText mCodeVerify;
    @BindView(R.id.listCountryView)
    ListView listCountryView;
    @BindView(R.id.btn_send)
    Button btnSignIn;
    @BindView(R.id.tvCountryFlagForgot)
    TextView tvCountryFlagForgot;
    @BindView(R.id.tvCountryCodeForgot)
    TextView tvCountryCodeForgot;
    @BindView(R.id.edtPhoneForgot)
    EditText edtPhoneForgot;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.tvForgotPass)
    TextView tvForgotPass;
    @BindView(R.id.cbTerm)
    CheckBox cbTerm;

    private View llSignIn;
    private View llForgot;
    private RadioGroup rgServer;
    private EditText edtServer;
    private EditText edtServerApi;
    private EditText edtServerReport;
    private EditText edtServerLocation;
    private EditText edtImageUrl;
    private EditText edtTestingMap;
    private EditText edtTestingReport;

    private CountryDropAdapter countryAdapter;
    private CountryInfo country;
    private CountryInfo countryForgot;
    private PhoneNumberTextWatcher phoneWatcher;
    private PhoneNumberTextWatcher forgotWatcher;
    /**
     * Which country field the open list picks for: the forgot-password one or the sign-in one.
     */
    private boolean pickingForgot;

    /**
     * regBy 1: the login field takes a username, which always goes with a password.
     */
    private boolean regByUsername;
    /**
     * True when the password field is shown and required. Username login, the intent's "password"
     * extra or the fleet's password setting turn it on at start, and reply 11 turns it on for
     * fleets without SMS verification.
     */
    private boolean passwordMode;
    /**
     * Set when the server asked for the code it sent by SMS (reply 11 without password login);
     * the code then goes in the register's password.
     */
    private boolean waitingForCode;
    /**
     * The driver being registered, kept for the re-register of replies -1 and 14 and stored on
     * success.
     */
    private UserInfo signingInUser;
    /**
     * Set by each register() and cleared by the first register reply, so onSocketResponse ignores
     * replies this screen did not ask for and handles each request's reply once.
     */
    private boolean awaitingRegister;

    @Override
    public int getLayoutResId() {
        return R.layout.sign_in_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        DeviceDb deviceDb = DeviceDb.getInstance(this);
        // Read before showLoginMode and the country setup below, which both branch on it.
        regByUsername = deviceDb.getRegBy() == 1;
        passwordMode = regByUsername || getIntent().getBooleanExtra("password", false)
                || deviceDb.isPasswordRequire();
        llSignIn = findById(R.id.llSignIn);
        llForgot = findById(R.id.llForgot);
        showLoginMode();

        countryAdapter = new CountryDropAdapter(this);
        // The list must be filled before defaultCountry runs, as that searches this adapter; with
        // it empty, getItem(0) would fail.
        countryAdapter.addAll(loadCountries());
        listCountryView.setAdapter(countryAdapter);
        // onCountryPicked updates whichever form pickingForgot names.
        listCountryView.setOnItemClickListener((parent, view, position, id) -> onCountryPicked(countryAdapter.getItem(position)));
        // The last signed-in phone number and its country, when one was stored.
        String[] phoneAndCountry = deviceDb.getPhoneNumberAndCountry();
        // Index 0 holds the stored number and index 1 the country as JSON; with no stored country,
        // the device locale's country is used.
        country = phoneAndCountry[1] != null ? new Gson().fromJson(phoneAndCountry[1], CountryInfo.class) : defaultCountry();
        // The forgot-password form starts on the same country, and its own picks change it from
        // there.
        countryForgot = country;
        // A username login has no country prefix or phone formatting, so no watcher is attached to
        // the login field.
        if (!regByUsername) {
            phoneWatcher = showCountry(country, tvCountryFlag, tvCountryCode, mPhoneEdit, null);
            mPhoneEdit.setText(phoneAndCountry[0]);
        }
        // The forgot field is formatted even in username mode, since the reset goes by phone
        // number.
        forgotWatcher = showCountry(countryForgot, tvCountryFlagForgot, tvCountryCodeForgot, edtPhoneForgot, null);

        rgServer = findById(R.id.rgServer);
        edtServer = findById(R.id.edtServer);
        edtServerApi = findById(R.id.edtServerApi);
        edtServerReport = findById(R.id.edtServerReport);
        edtServerLocation = findById(R.id.edtServerLocation);
        edtImageUrl = findById(R.id.edtImageUrl);
        edtTestingMap = findById(R.id.edtTestingMap);
        edtTestingReport = findById(R.id.edtTestingReport);
        rgServer.setOnCheckedChangeListener(new ServerPresetListener(this, edtServer, edtServerApi,
                edtServerReport, edtServerLocation, edtImageUrl, edtTestingMap, edtTestingReport));
        // Starts on the Saved preset, so the stored servers are used unless a tester switches to
        // Custom.
        rgServer.check(R.id.rbServerSaved);

        // Sets the button's first enabled state; after this, only the terms row, the code field
        // and askForSecret update it.
        updateSendButton();
        // Server text of a "doAnything" event that sent the driver here.
        String msg = getIntent().getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            DialogHelper.showMessage(this, msg);
        }
    }

    /**
     * Saved fills the fields with the stored servers and locks them; Custom unlocks them, and
     * their text is stored at the next sign-in or password reset.
     */
    static void applyServerPreset(SignInActivity activity, EditText server, EditText serverApi,
                                  EditText serverReport, EditText serverLocation, EditText imageUrl,
                                  EditText testingMap, EditText testingReport, RadioGroup group, int checkedId) {
        // Any id but Custom counts as Saved, including the -1 a cleared group reports.
        boolean custom = checkedId == R.id.rbServerCustom;
        if (!custom) {
            DeviceDb deviceDb = DeviceDb.getInstance(activity);
            server.setText(deviceDb.getServer());
            serverApi.setText(deviceDb.getServerApi());
            serverReport.setText(deviceDb.getServerReport());
            serverLocation.setText(deviceDb.getServerLocation());
            imageUrl.setText(deviceDb.getImageUrl());
            // Only entries 1 and 2 of the testing info are shown here, in the map and report
            // fields.
            String[] testingInfo = deviceDb.getTestingInfo();
            testingMap.setText(testingInfo[1]);
            testingReport.setText(testingInfo[2]);
        }
        // Custom enables every field and Saved disables them all, so the stored values cannot be
        // edited in place.
        EditText[] fields = {server, serverApi, serverReport, serverLocation, imageUrl, testingMap, testingReport};
        for (EditText field : fields) {
            field.setEnabled(custom);
        }
    }

    /**
     * Stores the Custom server fields. When the socket server changed, the service's link is
     * closed so that the next request connects to the new one.
     */
    private void saveServerSettings() {
        // With Saved, the stored servers are already in DeviceDb, so there is nothing to write.
        if (rgServer.getCheckedRadioButtonId() != R.id.rbServerCustom) {
            return;
        }
        DeviceDb deviceDb = DeviceDb.getInstance(this);
        String server = edtServer.getText().toString().trim();
        // Compared before setServer overwrites the stored value; checked after it, the two would
        // never differ.
        boolean serverChanged = !server.equals(deviceDb.getServer());
        deviceDb.setServer(server);
        deviceDb.setServerApi(edtServerApi.getText().toString().trim());
        deviceDb.setServerReport(edtServerReport.getText().toString().trim());
        deviceDb.setServerLocation(edtServerLocation.getText().toString().trim());
        deviceDb.setImageUrl(edtImageUrl.getText().toString().trim());
        deviceDb.addTestingInfo(server, edtTestingMap.getText().toString().trim(),
                edtTestingReport.getText().toString().trim());
        if (serverChanged) {
            // Drops the link to the old server, then hands SocketBus.register the new one.
            callSocket(new SocketRequest("disconnect", 7, null));
            SocketBus.register(this, server);
        }
    }

    private void showLoginMode() {
        tvCountryFlag.setVisibility(regByUsername ? View.GONE : View.VISIBLE);
        tvCountryCode.setVisibility(regByUsername ? View.GONE : View.VISIBLE);
        if (regByUsername) {
            // Only switched for usernames; otherwise the field keeps the input type it already
            // has.
            mPhoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // With a password field the keyboard's action moves on to it instead of signing in.
        mPhoneEdit.setImeOptions(passwordMode ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        edtPassword.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
        tvForgotPass.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
        // The code field is shown only after reply 11 has started SMS verification.
        mCodeVerify.setVisibility(waitingForCode ? View.VISIBLE : View.GONE);
    }

    private void updateSendButton() {
        // For example, with the terms checked, code mode on and an empty code, the button stays
        // disabled until a digit is typed.
        btnSignIn.setEnabled(cbTerm.isChecked() && (!waitingForCode || mCodeVerify.length() > 0));
    }

    //region Country
    /**
     * Every region the phone number library knows, by name, with its calling code.
     */
    private List<CountryInfo> loadCountries() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        List<CountryInfo> countries = new ArrayList<>();
        for (String region : phoneUtil.getSupportedRegions()) {
            countries.add(country(region));
        }
        // Sorted by display name with String.compareTo, so the order is case-sensitive and follows
        // the names in the device's language.
        Collections.sort(countries, (a, b) -> a.getName().compareTo(b.getName()));
        return countries;
    }

    /** A region by name, with its calling code. */
    private static CountryInfo country(String region) {
        // The name comes out in the device's language, from a locale that holds only the region.
        return new CountryInfo(new Locale("", region).getDisplayCountry(), region,
                PhoneNumberUtil.getInstance().getCountryCodeForRegion(region));
    }

    /**
     * The device locale's country, or the first in the list when the locale names none.
     */
    private CountryInfo defaultCountry() {
        // An empty locale country matches no region, so the first entry alphabetically is used.
        String region = Locale.getDefault().getCountry();
        for (int i = 0; i < countryAdapter.getCount(); i++) {
            if (countryAdapter.getItem(i).getCountryISO().equals(region)) {
                return countryAdapter.getItem(i);
            }
        }
        return countryAdapter.getItem(0);
    }

    /**
     * Shows the country by the phone field and formats the number for it; returns the new
     * watcher, which replaces the old one.
     */
    private PhoneNumberTextWatcher showCountry(CountryInfo info, TextView flag, TextView code, EditText phone,
                                               PhoneNumberTextWatcher oldWatcher) {
        flag.setText(info.getCountryISO());
        flag.setCompoundDrawablesWithIntrinsicBounds(info.getResId(getResources()), 0, 0, 0);
        code.setText(info.getCountryCodeStr());
        // The old watcher is taken off first; left on, it would keep formatting the number for the
        // previous country alongside the new one.
        if (oldWatcher != null) {
            phone.removeTextChangedListener(oldWatcher);
        }
        PhoneNumberTextWatcher watcher = new PhoneNumberTextWatcher(info.getCountryISO());
        watcher.setCountryCode(info.getCountryCodeStr());
        phone.addTextChangedListener(watcher);
        return watcher;
    }

    private void toggleCountryList(boolean forForgot) {
        pickingForgot = forForgot;
        // One list serves both forms; a second tap on a country field hides it again.
        listCountryView.setVisibility(listCountryView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void onCountryPicked(CountryInfo info) {
        if (pickingForgot) {
            countryForgot = info;
            forgotWatcher = showCountry(info, tvCountryFlagForgot, tvCountryCodeForgot, edtPhoneForgot, forgotWatcher);
        } else {
            country = info;
            phoneWatcher = showCountry(info, tvCountryFlag, tvCountryCode, mPhoneEdit, phoneWatcher);
        }
        // The list closes after each pick; the next tap on either country field opens it again.
        listCountryView.setVisibility(View.GONE);
    }

    @OnClick({R.id.tvCountryFlag, R.id.tvCountryCode})
    void onClickCountry() {
        toggleCountryList(false);
    }

    @OnClick({R.id.tvCountryFlagForgot, R.id.tvCountryCodeForgot})
    void onCountryCodeClickForgot() {
        toggleCountryList(true);
    }
    //endregion

    //region Sign in
    @OnEditorAction(R.id.phone)
    boolean onEditorActionPhone(int actionId) {
        // The keyboard shows Done only when there is no password field; with Next, returning false
        // lets the system move focus to the password.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onClickSend();
            return true;
        }
        return false;
    }

    @OnTextChanged(value = R.id.edtVerifyCode, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChangeVerifyCode(CharSequence text) {
        updateSendButton();
    }

    /**
     * Fills in the code of the verification SMS that IncomingSmsReceiver posts.
     */
    @Subscribe
    public void onSmsReceived(StringWrapper sms) {
        if (waitingForCode) {
            // Takes the first run of four or more digits, so "Your code is 482913." gives
            // "482913"; a message without such a run leaves the field as it is.
            Matcher matcher = Pattern.compile("\\d{4,}").matcher(sms.getValue());
            if (matcher.find()) {
                mCodeVerify.setText(matcher.group());
            }
        }
    }

    @OnClick(R.id.llTOU)
    void onCheckBox() {
        cbTerm.toggle();
        updateSendButton();
    }

    @OnClick(R.id.tvTermOfUseSignup)
    void onClickTermOfUse() {
        if (!TextUtils.isEmpty(getString(R.string.link_term))) {
            Intent intent = new Intent(this, TermOfUseActivity.class);
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }
    }

    @OnClick(R.id.tvPrivacy)
    void onClickPrivacy() {
        if (!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent intent = new Intent(this, TermOfUseActivity.class);
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_send)
    void onClickSend() {
        // The keyboard's Done also lands here, so the button's enabled state is checked again.
        if (!btnSignIn.isEnabled()) {
            return;
        }
        // Phone logins keep digits only, so "(091) 234-5678" becomes "0912345678"; usernames are
        // only trimmed.
        String login = regByUsername ? mPhoneEdit.getText().toString().trim()
                : mPhoneEdit.getText().toString().replaceAll("\\D", "");
        if (TextUtils.isEmpty(login)) {
            mPhoneEdit.requestFocus();
            return;
        }
        String password = "";
        // A pending SMS code takes precedence over a password. The code is trimmed, but a password
        // is sent as typed, spaces included.
        if (waitingForCode) {
            password = mCodeVerify.getText().toString().trim();
        } else if (passwordMode) {
            password = edtPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                edtPassword.requestFocus();
                return;
            }
        }
        hideKeyboard(mPhoneEdit);
        // Stored before register(), so the request uses the servers a tester just entered.
        saveServerSettings();

        UserInfo user = new UserInfo();
        if (regByUsername) {
            user.setUserName(login);
            // Username drivers get an empty phone format here; saveUser fills one from the reply
            // when it carries one.
            user.setPhoneFormat(new PhoneFormat("", "", ""));
        } else {
            user.setPhoneFormat(new PhoneFormat(country.getCountryCodeStr(), login, country.getCountryCodeStr() + login));
        }
        user.setPassword(password);
        user.setFleetId(DeviceDb.getInstance(this).getFleetId());
        user.setDeviceToken(LocalDataStore.getInstance(this).getDeviceToken());
        signingInUser = user;
        register();
    }

    private void register() {
        // The static name is set first, because onSocketResponse matches replies against it.
        QUPService.ACTION_REGISTER = regByUsername ? "registerUsername" : "register";
        SocketRequest request = new SocketRequest(RequestJsonBuilder.getJSONAuthorise(signingInUser, regByUsername, this),
                QUPService.ACTION_REGISTER, this);
        request.setMode(4);
        awaitingRegister = true;
        DialogHelper.showProgress(this);
        callSocket(request);
    }

    private void sendDisconnect() {
        callSocket(new SocketRequest("disconnect", 7, null));
    }

    /**
     * Reply 11: the server wants a secret. Fleets with SMS verification sent the code by SMS;
     * otherwise a password is required from now on.
     */
    private void askForSecret() {
        // A password requirement wins over SMS: a driver already in password mode is never sent to
        // the code field.
        if (!passwordMode && DeviceDb.getInstance(this).isSMSVerify()) {
            waitingForCode = true;
            mCodeVerify.setText("");
            showLoginMode();
            mCodeVerify.requestFocus();
        } else {
            // Remembered in DeviceDb as well as in passwordMode.
            DeviceDb.getInstance(this).addPasswordSetting(true);
            passwordMode = true;
            showLoginMode();
            edtPassword.requestFocus();
        }
        // Code mode starts with an empty code, so this disables the button until one is typed.
        updateSendButton();
    }

    /**
     * Keeps the driver the server accepted, with the credentials that the service registers again
     * after each reconnection.
     */
    private void saveUser(UserInfo user) {
        if (regByUsername) {
            user.setUserName(signingInUser.getUserName());
        }
        // After this the phone format is never null. A username reply without one gets the empty
        // format from onClickSend, whose empty number then skips the store below.
        if (!regByUsername || user.getPhoneFormat() == null) {
            user.setPhoneFormat(signingInUser.getPhoneFormat());
        }
        user.setPassword(signingInUser.getPassword());
        user.setFleetId(signingInUser.getFleetId());
        user.setDeviceToken(signingInUser.getDeviceToken());
        LocalDataStore.getInstance(this).addDriverInfo(user);
        DeviceDb deviceDb = DeviceDb.getInstance(this);
        if (!regByUsername) {
            // Stores the typed digits with the picked country as JSON, which onCreate reads back
            // on the next start.
            deviceDb.addPhoneNumberAndCountry(signingInUser.getPhoneFormat().getNumber(), new Gson().toJson(country));
        } else if (!TextUtils.isEmpty(user.getPhoneFormat().getNumber())) {
            // A user-name driver's phone comes with the reply; the access token is renewed by it.
            int code = Integer.parseInt(user.getPhoneFormat().getCountry().replaceAll("\\D", ""));
            // For example, a reply country of "+44" gave code 44 above; its main region, GB, is
            // stored with the number.
            deviceDb.addPhoneNumberAndCountry(user.getPhoneFormat().getNumber(),
                    new Gson().toJson(country(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code))));
        }
        // Only password-mode sign-ins store the secret, so an SMS code is not kept.
        if (passwordMode) {
            deviceDb.editPassword(signingInUser.getPassword());
        }
    }

    @Override
    public void onSocketResponse(String methodName, RequestResult result) {
        // Only the reply to this screen's own register.
        if (!awaitingRegister || !QUPService.ACTION_REGISTER.equals(methodName)) {
            return;
        }
        // Cleared before any branch, so replies -1 and 14 set it again only through register().
        awaitingRegister = false;
        // Closes the progress dialog that register() opened, for failed results too.
        DialogHelper.closeMessage();
        if (!result.isSuccess()) {
            // A failed result is dropped with no message, and the form stays as it is.
            return;
        }
        AuthResponse auth = (AuthResponse) result.getModel();
        switch (auth.getReturnCode()) {
            // Accepted: the driver is stored, and the agreement screen replaces this one.
            case 1:
                saveUser(auth.getUserInfo());
                startActivityClearTop(AgreementActivity.class);
                finish();
                break;
            case 6:
                sendDisconnect();
                DialogHelper.showMessage(this, R.string.server_maintenance);
                break;
            case 7:
                sendDisconnect();
                startActivityClearTop(UpdateActivity.class);
                finish();
                break;
            // Code 8 only closes the link, with no message.
            case 8:
                sendDisconnect();
                break;
            case 10:
                sendDisconnect();
                DialogHelper.showMessage(this, auth.getMsg());
                break;
            case 11:
                sendDisconnect();
                askForSecret();
                break;
            // The link stays up here: Cancel disconnects, and Try again sends the same
            // signingInUser again.
            case -1:
                DialogHelper.showMessageConfirm(this, R.string.error_connection,
                        R.string.cancel, R.string.try_again,
                        this::sendDisconnect,
                        this::register);
                break;
            case 0:
                sendDisconnect();
                DialogHelper.showMessage(this, R.string.server_unavailable);
                break;
            // The reply's dispatch, map and report servers are stored through addTestingInfo, and
            // the same driver registers again without a disconnect.
            case 14:
                UserInfo userInfo = auth.getUserInfo();
                DeviceDb.getInstance(this).addTestingInfo(userInfo.getDispatch(), userInfo.getMap(), userInfo.getReport());
                register();
                break;
            // Any other code clears the stored driver data. With no fleet id left, the driver is
            // sent to the fleet-code screen; otherwise the server's message is shown when there is
            // one.
            default:
                sendDisconnect();
                QUPService.clearAllUserInfo(this);
                if (TextUtils.isEmpty(DeviceDb.getInstance(this).getFleetId())) {
                    startActivityClearTop(FleetCodeActivity.class);
                    finish();
                } else if (!TextUtils.isEmpty(auth.getMsg())) {
                    DialogHelper.showMessage(this, auth.getMsg());
                }
                break;
        }
    }
    //endregion

    //region Forgot password
    @OnClick(R.id.tvForgotPass)
    void onForgotClick() {
        // The forgot form copies the sign-in country and digits; for usernames it keeps its own
        // country and text.
        if (!regByUsername) {
            countryForgot = country;
            forgotWatcher = showCountry(countryForgot, tvCountryFlagForgot, tvCountryCodeForgot, edtPhoneForgot, forgotWatcher);
            edtPhoneForgot.setText(mPhoneEdit.getText().toString().replaceAll("\\D", ""));
        }
        llSignIn.setVisibility(View.GONE);
        llForgot.setVisibility(View.VISIBLE);
        edtPhoneForgot.requestFocus();
    }

    @OnClick(R.id.btnSubmitForgot)
    void onSubmitForgotClick() {
        // Both this method and onResetPassword are bound to the submit button.
        hideKeyboard(edtPhoneForgot);
    }

    @OnClick(R.id.btnSubmitForgot)
    void onResetPassword() {
        // Digits only, as in onClickSend; an empty number focuses the field and sends nothing.
        String number = edtPhoneForgot.getText().toString().replaceAll("\\D", "");
        if (TextUtils.isEmpty(number)) {
            edtPhoneForgot.requestFocus();
            return;
        }
        saveServerSettings();
        Map<String, Object> body = new HashMap<>();
        body.put("phone", number);
        // The ISO region code goes out here, not the calling code.
        body.put("countryCode", countryForgot.getCountryISO());
        body.put("fleetId", DeviceDb.getInstance(this).getFleetId());
        DialogHelper.showProgress(this);
        // The progress dialog is closed by whichever of the two handlers below runs.
        addSubscription(QUpRestAdapter.createApi(this, AppApi.class)
                .resetPassword(body)
                .compose(SchedulerTransformer.apply())
                .subscribe(this::onResetPasswordResult, this::onResetPasswordError));
    }

    private void onResetPasswordResult(ResetPasswordResponse response) {
        DialogHelper.closeMessage();
        // Only return code 200 counts as done. A null response or any other code shows no result
        // found and leaves the form open.
        if (response != null && response.getReturnCode() == 200) {
            DialogHelper.showToast(this, R.string.done, false);
            showSignIn();
        } else {
            DialogHelper.showToast(this, R.string.no_result_found, false);
        }
    }

    /**
     * The error itself is not shown; every failure reads as a connection error.
     */
    private void onResetPasswordError(Throwable error) {
        DialogHelper.closeMessage();
        DialogHelper.showToast(this, R.string.error_connection, false);
    }

    private void showSignIn() {
        llForgot.setVisibility(View.GONE);
        llSignIn.setVisibility(View.VISIBLE);
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Back closes the country list first, then the forgot form, and only then leaves the
        // screen.
        if (listCountryView.getVisibility() == View.VISIBLE) {
            listCountryView.setVisibility(View.GONE);
        } else if (llForgot.getVisibility() == View.VISIBLE) {
            showSignIn();
        } else {
            super.onBackPressed();
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
