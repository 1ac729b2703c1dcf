/*
 * Lets the driver choose manual or automatic navigation mode with two radio buttons, stored as 0
 * or 1 in LocalDataStore. The stored value preselects a button when the screen opens. Leaving by
 * either the toolbar home button or the back key goes through saveNavigationModeAndFinish, which saves the
 * checked choice, posts a NavigationModeEvent on the bus and finishes. There is no separate save
 * action, so every exit path records the current selection.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.mivitra.yepdrive.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.LocalDataStore;
import unnamed.NavigationModeEvent;
import unnamed.RequestResult;

public class SettingNavigatorActivity extends BaseDriverActivity {

    @BindView(R.id.rdgMode)
    RadioGroup rdgMode;
    @BindView(R.id.rdbManual)
    RadioButton rdbManual;
    @BindView(R.id.rdbAuto)
    RadioButton rdbAuto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Navigation mode: 0 = manual, 1 = auto
        if (LocalDataStore.getInstance(this).getNavigationMode() == 0) {
            rdbManual.setChecked(true);
        } else {
            rdbAuto.setChecked(true);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.setting_navigator_activity;
    }

    @Override
    public void onSocketResponse(String command, RequestResult result) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveNavigationModeAndFinish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveNavigationModeAndFinish() {
        // The same value is both persisted and posted, so bus listeners and later reads of
        // LocalDataStore agree. With no button checked, the default branch picks 0, manual.
        switch (rdgMode.getCheckedRadioButtonId()) {
            case R.id.rdbAuto:
                LocalDataStore.getInstance(this).setNavigationMode(1);
                bus.post(new NavigationModeEvent(1));
                break;
            case R.id.rdbManual:
                LocalDataStore.getInstance(this).setNavigationMode(0);
                bus.post(new NavigationModeEvent(0));
                break;
            default:
                LocalDataStore.getInstance(this).setNavigationMode(0);
                bus.post(new NavigationModeEvent(0));
                break;
        }
        finish();
        // Runs after finish so that the closing slide animation replaces the default one.
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @Override
    public void onBackPressed() {
        saveNavigationModeAndFinish();
    }
}
