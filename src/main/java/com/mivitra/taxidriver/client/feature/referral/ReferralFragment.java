/*
 * Shows the driver's referral code with its QR image and a reward description, and lets the driver
 * copy it, share it, save the QR image or change the code once. Shared state is codeEdited plus
 * referralInfo, both loaded from LocalDataStore in onViewCreated; showQrCode draws the QR
 * bitmap from the code text. While the code is unlocked, save and share first ask for
 * confirmation: one answer opens edit mode, the other calls updateKeyEdited, which locks the code
 * on the server and then re-enters saveQrImage or shareReferralCode. An edited code is posted by
 * submitReferralCode. Its success and its CodeUpdatedAlready error both lock the code locally and
 * return to view mode through onCancelClick.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiError;
import unnamed.ReferralInfo;
import unnamed.Referral;
import unnamed.DialogHelper;
import unnamed.CurrencyNumberUtils;
import unnamed.SchedulerTransformer;
import unnamed.QrCodeGenerator;
import io.reactivex.android.schedulers.AndroidSchedulers;
import retrofit2.HttpException;
import unnamed.BaseFragment;
import unnamed.LocalDataStore;
import unnamed.CurrencyAmount;
import unnamed.FleetCurrency;
import unnamed.AppApi;
import unnamed.RequestResult;

public class ReferralFragment extends BaseFragment {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; only
     * results carrying this value lead to a save.
     */
    private final int permissionRequestCode = 1;
    /**
     * True once the code is locked, by a successful edit or by updateKeyEdited; while false, save
     * and share ask for confirmation and the edit link is shown.
     */
    private boolean codeEdited = false;
    @BindView(R.id.imvQRCode)
    ImageView imvQRCode;
    @BindView(R.id.tvCopy)
    TextView tvCopy;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvEditCode)
    TextView tvEditCode;
    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.edtCode)
    EditText edtCode;
    @BindView(R.id.tvDescription)
    TextView tvDescription;
    /**
     * Stored code and its edited flag; replaced after a successful edit so that onCancelClick
     * restores the new code.
     */
    private ReferralInfo referralInfo;

    /**
     * Set by showQrCode only when referralInfo is non-null, and written to storage by
     * saveQrImage.
     */
    Bitmap qrCodeBitmap;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_history:
                // The history action opens ReferralHistoryActivity; other items go to the base
                // class.
                launchActivity(ReferralHistoryActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.referral_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.menu_referral);
        FragmentActivity activity = getActivity();
        // When no referral info is stored, the edit flag and the code text keep their defaults and
        // no QR image is drawn later.
        referralInfo = LocalDataStore.getInstance(activity).getReferralInfo();
        if(referralInfo != null){
            codeEdited = referralInfo.isEdited();
            edtCode.setText(referralInfo.getCode());
        }

        // The driver part of the first referral package decides which reward description is shown.
        Referral.Driver driverReferral = LocalDataStore.getInstance(activity).getReferral().getFirstPackage().getDriver();
        tvEditCode.setVisibility(codeEdited ? View.GONE : View.VISIBLE);
        List<FleetCurrency> currencyList = LocalDataStore.getInstance(activity).getCurrenciesFleet();
        // With more than one fleet currency a generic text is used, since no single amount can be
        // picked.
        if(currencyList.size() > 1) {
            tvDescription.setText(getString(R.string.get_reward_description));
        } else {
            // For a money reward the amount whose ISO matches the only fleet currency fills the
            // message; if several match the last wins, and if none matches the placeholder gets an
            // empty value.
            if("money".equalsIgnoreCase(driverReferral.getType())) {
                String value = "";
                String currencyISO = currencyList.get(0).getIso();
                for (CurrencyAmount money: driverReferral.getMoney()) {
                    if(money.getCurrencyISO().equalsIgnoreCase(currencyISO)) {
                        value = CurrencyNumberUtils.roundNumber(money.getCurrencyISO(), money.getValue());
                    }
                }
                tvDescription.setText(getString(R.string.get_money_description, value));
            } else {
                // Otherwise the reward is a settlement: the text gets the settlement value and the
                // maximum amount in the fleet currency, chosen the same way.
                String value = "";
                String currencyISO = currencyList.get(0).getIso();
                for (CurrencyAmount money: driverReferral.getSettlement().getMaximum()) {
                    if(money.getCurrencyISO().equalsIgnoreCase(currencyISO)) {
                        value = CurrencyNumberUtils.roundNumber(money.getCurrencyISO(), money.getValue());
                    }
                }
                tvDescription.setText(getString(R.string.get_settlement_description,
                        driverReferral.getSettlement().getValue(), value));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws the QR image once the view and referralInfo are ready.
        showQrCode();
    }

    /**
     * Socket responses are ignored on this screen.
     */
    @Override
    public void onSocketResponse(String alias, RequestResult result) {

    }

    /**
     * Builds the QR bitmap from the trimmed code text at error-correction level Q and shows it;
     * does nothing when no referral info was stored.
     */
    private void showQrCode() {
        if (referralInfo != null) {
            String code = edtCode.getText().toString().trim();
            qrCodeBitmap = QrCodeGenerator.newInstance(getActivity())
                    .setContent(code)
                    .setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
                    .getQRCOde();
            imvQRCode.setImageBitmap(qrCodeBitmap);
        }
    }

    @OnClick(R.id.btnSave)
    protected void saveImage() {
        // An unlocked code needs confirmation, because saving locks it; one dialog callback opens
        // edit mode and the other goes on to the permission check.
        if (!codeEdited) {
            DialogHelper.showMessageConfirm(
                    getActivity(),
                    getString(R.string.confirm_save_qr_image, edtCode.getText().toString()),
                    R.string.no,
                    R.string.yes,
                    () -> onSaveConfirmed(),
                    () -> requestStoragePermission());
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Lets the driver change the code before saving locks it.
     */
    private void onSaveConfirmed() {
        onEditCodeClick();
    }

    /**
     * Saves at once when write permission is held; otherwise the save resumes in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only the first result is checked, as one permission was requested; a denial or another
        // request code goes to the base class and nothing is saved.
        if (requestCode == permissionRequestCode
                && permissions.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void saveQrImage() {
        // The code is locked on the server first; the image is saved once that succeeds
        if (!codeEdited) {
            // With isSave true, handleKeyEditedSuccess sets codeEdited and calls this method
            // again, so the second call takes the write branch.
            updateKeyEdited(true);
        } else {
            // The file goes in the root of external storage, named by the current millisecond
            // count plus .png, so each save normally gets a new file.
            String root = Environment.getExternalStorageDirectory().toString();
            String fileName = System.currentTimeMillis() + ".png";
            File dir = new File(root);
            File myPath = new File(dir, fileName);
            try (OutputStream fos = new FileOutputStream(myPath)) {
                // PNG is lossless, so the quality value 100 is ignored by the encoder.
                qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                DialogHelper.showToast(getActivity(), R.string.saved_image, false);
            } catch (IOException e) {
                // A write failure is only logged; the driver sees no message.
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.tvEditCode)
    protected void onEditCodeClick() {
        // Re-evaluates the save button for the current text, because entering edit mode changes no
        // text and so fires no watcher.
        onCodeChange(edtCode.getText());
        tvShare.setVisibility(View.GONE);
        // Copy turns INVISIBLE rather than GONE, so it keeps its space in the layout.
        tvCopy.setVisibility(View.INVISIBLE);
        tvEditCode.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        tvSave.setVisibility(View.VISIBLE);
        edtCode.setEnabled(true);
        // Puts the cursor after the existing code.
        edtCode.setSelection(edtCode.getText().length());
        focusAndShowKeyboard(edtCode);
    }

    @OnClick(R.id.tvCancel)
    protected void onCancelClick() {
        tvShare.setVisibility(View.VISIBLE);
        tvCopy.setVisibility(View.VISIBLE);
        // The edit link returns only while the code is still unlocked.
        tvEditCode.setVisibility(codeEdited ? View.GONE : View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
        tvSave.setVisibility(View.GONE);
        edtCode.setEnabled(false);
        // Setting the text fires onCodeChange, so save is disabled afterwards; otherwise a code of
        // 8 or more characters would leave save active.
        edtCode.setText(referralInfo != null ? referralInfo.getCode().trim() : "");
        tvSave.setEnabled(false);
        tvSave.setTextColor(Color.GRAY);
        // Hides the soft keyboard opened for editing.
        hideKeyboard(edtCode);
    }

    @OnClick(R.id.tvCopy)
    protected void onCopyClick() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the trimmed code as plain text labelled referralCode.
        ClipData clip = ClipData.newPlainText("referralCode", edtCode.getText().toString().trim());
        clipboard.setPrimaryClip(clip);
        DialogHelper.showToast(getActivity(), R.string.copied, false);
    }

    @OnClick(R.id.tvShare)
    protected void onShareClick() {
        // As in saveImage, an unlocked code needs confirmation: one callback opens edit mode, the
        // other locks the code and then shares.
        if (! codeEdited) {
            DialogHelper.showMessageConfirm(
                    getActivity(),
                    getString(R.string.confirm_share, edtCode.getText().toString()),
                    R.string.no,
                    R.string.yes,
                    () -> onShareConfirmed(),
                    () -> shareWithoutEditing());
        } else {
            shareReferralCode();
        }
    }

    private void onShareConfirmed() {
        onEditCodeClick();
    }

    private void shareWithoutEditing() {
        // isSave false makes handleKeyEditedSuccess share rather than save once the code is
        // locked.
        updateKeyEdited(false);
    }

    @OnTextChanged(R.id.edtCode)
    protected void onCodeChange(CharSequence text) {
        // A code can only be saved once it has at least 8 characters
        if (TextUtils.isEmpty(edtCode.getText()) || edtCode.getText().length() < 8) {
            tvSave.setEnabled(false);
            tvSave.setTextColor(Color.GRAY);
        } else {
            tvSave.setEnabled(true);
            tvSave.setTextColor(ContextCompat.getColor(getActivity(), R.color.link_color));
        }
    }

    @OnClick(R.id.tvSave)
    protected void onEditReferralCode() {
        submitReferralCode();
    }

    private void submitReferralCode() {
        Activity context = getActivity();
        // Stops when the fragment is detached, since the dialogs and the API need an activity.
        if (context == null) return;

        String value = edtCode.getText().toString();
        // An unchanged code is not sent; the comparison is exact, so the same code with added
        // spaces is still sent.
        if (referralInfo != null && value.equals(referralInfo.getCode())) {
            DialogHelper.showMessage(context, R.string.referral_code_different);
            return;
        }

        DialogHelper.showProgress(context);
        HashMap<String, Object> params = new HashMap<>();
        // The body carries the untrimmed text under the key "code".
        params.put("code", value);

        AppApi api = QUpRestAdapter.createApi(context, AppApi.class);
        // The call is registered through addSubscription, and its result is observed on
        // AndroidSchedulers.mainThread() so the handlers can update views.
        addSubscription(api.editReferralCode(params)
                .compose(SchedulerTransformer.apply())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        apiError -> handleEditSuccess(context, value, apiError),
                        throwable -> handleEditError(context, value, throwable)
                ));
    }

    private void handleEditSuccess(Activity context, String value, ApiError apiError) {
        // Closes the progress dialog opened in submitReferralCode.
        DialogHelper.closeMessage();
        DialogHelper.showToast(context, R.string.edit_referral_ok, false);
        hideKeyboard(edtCode);
        // codeEdited and referralInfo are set before onCancelClick, so it restores the new code
        // and keeps the edit link hidden.
        codeEdited = true;
        ReferralInfo referralInfo = new ReferralInfo(value, true);
        LocalDataStore localDataStore = LocalDataStore.getInstance(context);
        localDataStore.updateReferralInfo(referralInfo);
        this.referralInfo = referralInfo;
        onCancelClick();
        // Runs after onCancelClick has put the new code in the field, so the QR image shows the
        // new code.
        showQrCode();
    }

    private void handleEditError(Activity context, String value, Throwable throwable) throws IOException {
        // The error body is parsed as JSON into ApiError, and its code picks the message.
        if (!(throwable instanceof HttpException)) {
            DialogHelper.showToast(context, R.string.error_connection, false);
            DialogHelper.closeMessage();
            return;
        }
        HttpException error = (HttpException) throwable;
        Gson gson = new Gson();
        ApiError apiError = gson.fromJson(error.response().errorBody().string(), ApiError.class);
        switch (apiError.getCode()) {
            // The code is already in use; edit mode stays open so the driver can try another.
            case "CodeAlreadyExists":
                DialogHelper.showToast(context, R.string.referral_code_exits, false);
                break;
            case "CodeUpdatedAlready":
                // The code was already changed once: the stored code is kept and marked locked, and
                // the screen returns to view mode.
                codeEdited = true;
                DialogHelper.showToast(context, R.string.referral_updated, false);
                ReferralInfo referralInfo = new ReferralInfo(this.referralInfo != null ? this.referralInfo.getCode() : value, true);
                LocalDataStore localDataStore = LocalDataStore.getInstance(context);
                localDataStore.updateReferralInfo(referralInfo);
                this.referralInfo = referralInfo;
                onCancelClick();
                break;
            default:
                DialogHelper.showToast(context, R.string.error_connection, false);
        }
        // Closes the progress dialog after every branch.
        DialogHelper.closeMessage();
    }

    private void shareReferralCode(){
        Activity activity = getActivity();
        if(activity == null)
            return;

        DialogHelper.showProgress(activity);
        // The share text comes from the server, built from the fleet id, the passenger promo code
        // of the first referral package and the code as typed.
        String fleetID = LocalDataStore.getInstance(activity).getFleetId();
        String refCode = LocalDataStore.getInstance(activity).getReferral().getFirstPackage().getPassenger().getPromoCode();
        String code = edtCode.getText().toString();

        AppApi api = QUpRestAdapter.createApi(activity, AppApi.class);
        addSubscription(api.getContentShare(fleetID, refCode, code)
                .compose(SchedulerTransformer.apply())
                .subscribe(
                        shareContent -> {
                            // A non-null response closes the progress dialog and opens the system
                            // chooser with the server's subject and text as plain text.
                            if(shareContent != null){
                                DialogHelper.closeMessage();
                                String message = shareContent.getSocialMedia().getSendReferralsCode();
                                String subject = shareContent.getSocialMedia().getSendReferralsCodeSubject();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                                intent.setType("text/plain");
                                startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
                            }
                        },
                        throwable -> {
                            // The failure is passed to RequestResult.error and reported in a
                            // toast.
                            RequestResult.error(throwable);
                            DialogHelper.showToast(getActivity(), getString(R.string.no_connection_try_again), true);
                        }
                ));
    }

    // Marks the referral code as final on the server, then saves or shares it
    private void updateKeyEdited(boolean isSave) {
        Activity context = getActivity();
        if(context == null || referralInfo == null)
            return;

        DialogHelper.showProgress(context);
        // The lock request sends an empty parameter map.
        HashMap<String, Object> params = new HashMap<>();
        AppApi api = QUpRestAdapter.createApi(context, AppApi.class);
        addSubscription(api.updateKeyEdited(params)
                .compose(SchedulerTransformer.apply())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        updated -> handleKeyEditedSuccess(context, isSave, updated),
                        throwable -> handleKeyEditedError(context, throwable)
                ));
    }

    private void handleKeyEditedSuccess(Activity context, boolean isSave, ReferralInfo updated) {
        DialogHelper.closeMessage();
        // Locks the code locally: the edit link is hidden and the stored info keeps the current
        // code with its edited flag set before the pending action runs.
        codeEdited = true;
        tvEditCode.setVisibility(View.GONE);
        LocalDataStore localDataStore = LocalDataStore.getInstance(context);
        localDataStore.updateReferralInfo(new ReferralInfo(referralInfo.getCode(), true));
        // isSave picks the action to resume; saveQrImage now writes the file because codeEdited is
        // true.
        if (isSave) {
            saveQrImage();
        } else {
            shareReferralCode();
        }
    }

    /**
     * On failure nothing is locked and neither save nor share runs.
     */
    private static void handleKeyEditedError(Activity context, Throwable throwable) {
        DialogHelper.showToast(context, R.string.error_connection, false);
        DialogHelper.closeMessage();
    }

    /**
     * Hides the soft keyboard of the window that holds the given view.
     */
    protected void hideKeyboard(View numberPickerRoot) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(numberPickerRoot.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(edtCode, 0);
        }
    }

    /**
     * A single Runnable instance, posted each time the keyboard is requested.
     */
    private Runnable showKeyboardTask = () -> showKeyboard();

    protected void focusAndShowKeyboard(View view) {
        view.requestFocus();
        // Posting defers showSoftInput until the view's queue has processed the focus request, so
        // the keyboard opens for a focused field.
        view.post(showKeyboardTask);
    }
}
