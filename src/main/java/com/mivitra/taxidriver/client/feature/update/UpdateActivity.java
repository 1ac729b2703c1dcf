/*
 * Screen asking the driver to update the app, with its mode chosen by the "from" intent extra.
 * Mode 0, also used when the extra or intent is absent, is a forced update showing only the update
 * button. The update button opens the store listing, while "remind" and "no thanks" both move on,
 * and "no thanks" also records the reminder in DeviceDb. The next screen depends on whether a
 * plate number is stored.
 */
package com.mivitra.taxidriver.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.yepdrive.driver.R;

import unnamed.ActionEvent;
import unnamed.BaseDriverActivity;
import unnamed.DeviceDb;
import unnamed.LocalDataStore;
import unnamed.RequestResult;

public class UpdateActivity extends BaseDriverActivity {

    @BindView(R.id.btn_remind) Button btnRemind;
    @BindView(R.id.btn_no) Button btnNo;
    @BindView(R.id.txtUpdate) TextView txtUpdate;

    /**
     * 0 means forced update; any other value shows the remind and no-thanks buttons.
     */
    public int type = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.update_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("from", 0);
        }
        if(type == 0) {
            btnRemind.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
            txtUpdate.setText(R.string.inform_force_update);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onSocketResponse(String method, RequestResult response) {

    }

    @OnClick(R.id.btn_update_now)
    void onUpdateClick() {
        final String appPackageName = getPackageName();
        try {
            // The market scheme needs a store app; without one the web listing is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @OnClick(R.id.btn_remind)
    void onRemindClick() {
        openNextScreen();
    }

    @OnClick(R.id.btn_no)
    void onNoThanksClick() {
        // Records that the driver declined, which DeviceDb keeps for later checks.
        DeviceDb.getInstance(this).setAppUpdateReminded();
        openNextScreen();
    }

    private void openNextScreen() {
        LocalDataStore dataStore = LocalDataStore.getInstance(this);
        String plateNumber = dataStore.getPlateNumber();
        // With no plate number the driver must first pick a car, and this screen is finished.
        // Otherwise the main screen opens with event 1 and this screen is not finished here.
        if (TextUtils.isEmpty(plateNumber)) {
            startActivityClearTop(SelectCarActivity.class);
            finish();
        } else {
            startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without opening a next screen.
        finish();
    }

}
