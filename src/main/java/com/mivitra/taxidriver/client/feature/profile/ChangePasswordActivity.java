/*
 * Screen where the driver changes their password. The save menu item runs local checks on the
 * three fields; when all pass, it shows progress and sends a changePassword request through
 * callSocket. The reply comes back through onSocketResponse, which on success code "1" stores the
 * new password in DeviceDb and closes the screen after showing a message. Back, the other menu
 * items and success all finish with the same slide animation.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;

import com.mivitra.yepdrive.driver.R;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.DeviceDb;
import unnamed.DialogHelper;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SocketRequest;

public class ChangePasswordActivity extends BaseDriverActivity {

    @BindView(R.id.edtConfirmPass) EditText edtConfirmPass;
    @BindView(R.id.edtNewPass) EditText edtNewPass;
    @BindView(R.id.edtOldPass) EditText edtOldPass;
    @Inject ActionBar actionBar;

    @Override
    public int getLayoutResId() {
        return R.layout.change_pass_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // Any item other than actionSave, including the home arrow enabled in onCreate, closes the
        // screen.
        if(menuId == R.id.actionSave) {
            submitPasswordChange();
        }else{
            finish();
            overridePendingTransition(R.anim.from_right_to_left, 0);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    /**
     * Checks stop at the first failure and each shows its own toast. The order is: old empty, new
     * empty, confirm empty, confirm differs from new, confirm equals old, stored password differs
     * from old. For example, old "a" with new and confirm both "b" passes the first five checks;
     * old "b" with new "b" stops at the fifth.
     */
    private void submitPasswordChange()
    {
        if(android.text.TextUtils.isEmpty(edtOldPass.getText()))
        {
            DialogHelper.showToast(this, getString(R.string.null_old_pass), true);
        }else{
            if(android.text.TextUtils.isEmpty(edtNewPass.getText()))
            {
                DialogHelper.showToast(this, getString(R.string.null_new_pass), true);
            }else{
                if(android.text.TextUtils.isEmpty(edtConfirmPass.getText()))
                {
                    DialogHelper.showToast(this, getString(R.string.null_confirm_pass), true);
                }else{
                    if(!edtConfirmPass.getText().toString().equals(edtNewPass.getText().toString()))
                    {
                        DialogHelper.showToast(this, getString(R.string.confirm_not_match), true);
                    }else{
                        if(edtConfirmPass.getText().toString().equals(edtOldPass.getText().toString()))
                        {
                            DialogHelper.showToast(this, getString(R.string.newP_match_oldP), true);
                        }else{
                            // The stored password is compared only when DeviceDb holds a non-empty
                            // one; otherwise the request goes out unchecked. The old field is
                            // trimmed here but not in the equality checks above, so " abc" matches
                            // a stored "abc".
                            if(!TextUtils.isEmpty(DeviceDb.getInstance(this).getPass()) && !DeviceDb.getInstance(this).getPass().equals(edtOldPass.getText().toString().trim()))
                            {
                                DialogHelper.showToast(this, getString(R.string.current_pass_incorrect), false);
                            }else{
                                DialogHelper.showProgress(this);
                                // Sends the trimmed old password and the trimmed confirm value,
                                // which the checks above made equal to the new one.
                                JSONObject json = RequestJsonBuilder.getJSONChangePass(edtOldPass.getText().toString().trim(), edtConfirmPass.getText().toString().trim());
                                callSocket(new SocketRequest(json, "changePassword", this));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSocketResponse(String event, RequestResult result) {
        // Results that are not a success are ignored here.
        if (result.isSuccess()) {
            DialogHelper.closeMessage();
            if ("changePassword".equals(event)) {
                JSONObject response = (JSONObject) result.getModel();
                try {
                    // Any code other than "1" is shown as a failure; a response with no code
                    // raises JSONException, which is only printed. On success the value saved is
                    // re-read from edtNewPass, so later checks against DeviceDb compare with it.
                    if("1".equals(response.getString("code")))
                    {
                        DeviceDb.getInstance(this).editPassword(edtNewPass.getText().toString().trim());
                        DialogHelper.showMessage(this, getString(R.string.change_pass_ok), this::finishWithAnimation);
                    }else{
                        DialogHelper.showToast(this, getString(R.string.change_pass_failed), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

}
