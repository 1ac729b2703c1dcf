/*
 * Read-only screen that shows the driver's weekly shift, one text per weekday, taken from
 * LocalDataStore when the activity is created. Both the toolbar home button and the back key go
 * through finishWithAnimation, which finishes with a slide animation, so nothing is written on exit.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.LocalDataStore;
import unnamed.RequestResult;
import unnamed.Shift;

public class ShiftActivity extends BaseDriverActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithAnimation();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showShift();
    }

    private void finishWithAnimation() {
        finish();
        this.overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    private void showShift() {
        // Expects getShift to return a Shift. The seven day texts are copied once here and are not
        // refreshed while the screen stays open.
        Shift shift = LocalDataStore.getInstance(this).getShift();
        ((TextView) findById(R.id.tvMon)).setText(shift.getMon());
        ((TextView) findById(R.id.tvTue)).setText(shift.getTue());
        ((TextView) findById(R.id.tvWed)).setText(shift.getWed());
        ((TextView) findById(R.id.tvThu)).setText(shift.getThu());
        ((TextView) findById(R.id.tvFri)).setText(shift.getFri());
        ((TextView) findById(R.id.tvSat)).setText(shift.getSat());
        ((TextView) findById(R.id.tvSun)).setText(shift.getSun());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.shift_activity;
    }

    @Override
    public void onSocketResponse(String command, RequestResult result) {
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }
}
