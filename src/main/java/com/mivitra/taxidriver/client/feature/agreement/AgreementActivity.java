/*
 * Shows a bundled licensing agreement in a web view and lets the driver agree, decline or have the
 * agreement emailed. Each button sends a socket request, and onSocketResponse routes the replies
 * by tag. A "getDriverInfo" reply chains into a "bookIn" request. The "bookIn" reply picks between
 * the main screen and car selection, based on the stored plate number. The email flow saves the
 * typed address in a field so that the "sendMailApp" reply can name it. Back presses and
 * options-menu clicks are swallowed, so the driver has to use Agree or Decline.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.yepdrive.driver.R;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.EmailValidator;
import unnamed.LocalDataStore;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SocketRequest;

public class AgreementActivity extends BaseDriverActivity {

    /**
     * Holds the last address submitted for emailing. Every send attempt overwrites it, and the
     * "sendMailApp" reply reads it for the success toast.
     */
    String emailAddress;

    @Inject
    ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AgreementWebView wvAgreement = (AgreementWebView) findById(R.id.wvAgreement);
        TextView tvSendEmail = (TextView) findById(R.id.tvSendEmail);
        tvSendEmail.setText(Html.fromHtml(getString(R.string.agreement_send_mail)));
        wvAgreement.getSettings().setSupportZoom(false);
        wvAgreement.setVerticalScrollBarEnabled(false);
        wvAgreement.setHorizontalScrollBarEnabled(false);
        // Stores the layout as the web view's tag. AgreementWebView casts that tag to
        // RelativeLayout while scrolling, so this layout must be a RelativeLayout or the cast
        // fails there.
        wvAgreement.setTag(findViewById(R.id.layoutAgreement));
        wvAgreement.loadUrl("file:///android_asset/Android_MOTOZONE_Licensing_Agreement.html");
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @OnClick(R.id.btnAgree)
    void onAgreeClick() {
        //show progress;
        DialogHelper.showProgress(this);
        // The progress dialog shown above is closed in onSocketResponse only on the "bookIn" and
        // "sendMailApp" tags.
        SocketRequest socketRequest = new SocketRequest("agree", 1, this);
        callSocket(socketRequest);
    }

    @OnClick(R.id.btnDecline)
    void onDeclineClick() {
        // Requests a disconnect first, then wipes the stored user info, clears the back stack down
        // to sign-in, and finishes this screen.
        requestDisconnect();
        QUPService.clearAllUserInfo(this);

        startActivityClearTop(SignInActivity.class);
        finish();
    }

    @OnClick(R.id.tvSendEmail)
    void onSendMail() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmail = (EditText) view.findViewById(R.id.edtEmailTo);
        DialogHelper.showMessageConfirm(this,
                view,
                R.string.cancel,
                R.string.send,
                () -> sendAgreementByEmail(edtEmail));
    }

    private void sendAgreementByEmail(EditText edtEmailAddress) {
        emailAddress = edtEmailAddress.getText().toString().trim();

        if (!TextUtils.isEmpty(emailAddress)) {
            if (EmailValidator.validate(emailAddress)) {
                DialogHelper.showProgress(this);
                JSONObject jsonSendAgree = RequestJsonBuilder.getJSONSendAgree(emailAddress);
                SocketRequest socketRequest = new SocketRequest(jsonSendAgree, "sendMailApp", this);
                socketRequest.setMode(13);
                callSocket(socketRequest);
            } else {
                DialogHelper.showToast(this, getString(R.string.invalidate_email), false);
            }
        } else {
            DialogHelper.showToast(this, getString(R.string.null_email), false);
        }
    }

    private void requestDisconnect() {
        SocketRequest socketRequest = new SocketRequest("disconnect", 7, this);
        callSocket(socketRequest);
    }

    @Override
    public void onSocketResponse(String tag, RequestResult requestResult) {
        // Failed results return here, before any tag is handled.
        if (!requestResult.isSuccess()) return;
        switch (tag) {
            case "getDriverInfo":
                SocketRequest bookIn = new SocketRequest("bookIn", this);
                callSocket(bookIn);
                break;
            case "bookIn":
                DialogHelper.closeMessage(); // close progress
                // Parses the bookIn model's string form as an int; a non-numeric value throws
                // NumberFormatException. Only a state of 1 is stored as the driver status; other
                // values leave it unchanged.
                int state = Integer.parseInt(requestResult.getModel().toString());
                if (state == 1) {
                    LocalDataStore localDataStore = LocalDataStore.getInstance(this);
                    localDataStore.updateStatusDriver(1);
                }

                // If a plate number is stored, the main screen opens with action event 1 and this
                // screen is not finished. If it is empty or missing, the stack is cleared to car
                // selection and this screen finishes.
                if (!TextUtils.isEmpty(LocalDataStore.getInstance(this).getPlateNumber())) {
                    startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
                } else {
                    startActivityClearTop(SelectCarActivity.class);
                    finish();
                }
                break;
            case "sendMailApp":
                DialogHelper.closeMessage();
                try {
                    JSONObject jsonResult = (JSONObject) requestResult.getModel();
                    String returnCode = jsonResult.getString("returnCode");
                    // Success requires the returnCode string to be exactly "200". Any other code,
                    // or a model with no returnCode (which throws and is caught below), shows the
                    // error toast.
                    if ("200".equals(returnCode)) {
                        DialogHelper.showToast(this, String.format(getString(R.string.send_agree_ok), emailAddress), false);
                    } else {
                        DialogHelper.showToast(this, getString(R.string.send_agree_error), false);
                    }
                } catch (JSONException ex) {
                    DialogHelper.showToast(this, getString(R.string.send_agree_error), false);
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * The empty body means the back key never leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.agreement_activity;
    }
}
