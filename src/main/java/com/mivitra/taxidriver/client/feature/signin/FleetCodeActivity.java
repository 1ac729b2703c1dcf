/*
 * Screen where a driver enters or picks a fleet code before signing in. The code can be typed,
 * prefilled from stored testing info, chosen from a fixed fleet list dialog, or set from a
 * two-city picker. The continue button sends the code to the checkFleetCode API. A valid, active
 * fleet has its settings saved in DeviceDb and the app moves on to SignInActivity, while an
 * invalid or inactive fleet only shows a toast. A failed request also stores the code and moves on
 * to sign-in.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import unnamed.AppApi;
import unnamed.DeviceDb;
import unnamed.DriverSettings;
import unnamed.BaseDriverActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.DialogHelper;
import unnamed.SchedulerTransformer;
import unnamed.FleetShowInfo;
import unnamed.ShowNameSpinnerAdapter;
import unnamed.RequestResult;

public class FleetCodeActivity extends BaseDriverActivity {
    /**
     * Set by taps in the fleet list and copied into the views only when the dialog's select button
     * is pressed. Both are empty strings until a fleet is tapped, and they keep their values
     * across later openings of the dialog.
     */
    private String selectedFleetId = "";
    private String selectedFleetName = "";
    @Inject
    ActionBar actionBar;
    @BindView(R.id.tvSelectCity)
    RelativeLayout tvSelectCity;
    @BindView(R.id.llMain)
    LinearLayout llMain;
    @BindView(R.id.edtFleetCode)
    EditText edtFleetCode;
    @BindView(R.id.tvSelectFleet)
    TextView tvSelectFleet;
    @BindView(R.id.tvCitySelected)
    TextView tvCitySelected;
    private boolean selectionMade = false;

    @Override
    public int getLayoutResId() {
        return R.layout.fleet_code_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(getString(R.string.fleet_code));
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Prefills the input with the second element of the stored testing info, then moves the
        // cursor to the end of that text.
        edtFleetCode.setText(DeviceDb.getInstance(FleetCodeActivity.this).getTestingInfo()[1]);
        edtFleetCode.setSelection(edtFleetCode.length());
        showKeyboard(edtFleetCode);
    }

    @OnClick(R.id.tvSelectFleet)
    void onSelectFleetClick() {
        AlertDialog.Builder mBuilder = DialogHelper.getBuilder(FleetCodeActivity.this);
        LayoutInflater mInflater = getLayoutInflater();
        View pView = mInflater.inflate(R.layout.fleet_code_dialog, null, false);
        mBuilder.setView(pView);
        ListView lvFleetCode = (ListView) pView.findViewById(R.id.lvFleetCode);

        // The fleet list is rebuilt in code each time the dialog opens, with five entries that
        // each pair a display name with a fleet id.
        List<FleetShowInfo> fleets = new ArrayList<>();
        FleetShowInfo res = new FleetShowInfo("Northwind China", "avisbudget");
        FleetShowInfo res1 = new FleetShowInfo("Northwind India", "avisindia");
        FleetShowInfo res2 = new FleetShowInfo("Northwind Singapore", "avissingapore");
        FleetShowInfo res3 = new FleetShowInfo("Northwind South Africa", "avissa");
        FleetShowInfo res4 = new FleetShowInfo("Northwind Jordan", "avisjordan");
        fleets.add(res);
        fleets.add(res1);
        fleets.add(res2);
        fleets.add(res3);
        fleets.add(res4);

        ShowNameSpinnerAdapter fleetCodeAdapter = new ShowNameSpinnerAdapter(FleetCodeActivity.this,
                R.layout.item_spinner_cab, fleets);
        lvFleetCode.setAdapter(fleetCodeAdapter);
        lvFleetCode.setOnItemClickListener((parent, view, position, id) -> {
            // Shows a check icon on the tapped row and clears it from every other row by walking
            // the list's child views.
            for (int i = 0; i < fleets.size(); i++) {
                if (i == position) {
                    ((TextView) (lvFleetCode.getChildAt(i))).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent, 0);
                } else {
                    ((TextView) (lvFleetCode.getChildAt(i))).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            FleetShowInfo selectedItem = fleetCodeAdapter.getItem(position);
            assert selectedItem != null;
            // Only records the choice here; the text fields change in the positive button handler
            // below.
            selectedFleetId = selectedItem.getFleetId();
            selectedFleetName = selectedItem.getShowName();
        });

        mBuilder.setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss());
        // If no fleet was ever tapped, this writes empty strings into both the label and the code
        // input.
        mBuilder.setPositiveButton(getString(R.string.select), (dialog, which) -> {
            tvSelectFleet.setText(selectedFleetName);
            edtFleetCode.setText(selectedFleetId.trim());
        });
        // Not cancelable, so only the two buttons close the dialog.
        mBuilder.setCancelable(false);
        mBuilder.show();
    }

    @OnClick(R.id.tvSelectCity)
    void onSelectCityClick() {
        AlertDialog.Builder mBuilder = DialogHelper.getBuilder(FleetCodeActivity.this);
        LayoutInflater mInflater = getLayoutInflater();
        View pView = mInflater.inflate(R.layout.dialog_select_city, null, false);
        mBuilder.setView(pView);

        NumberPicker np = (NumberPicker) pView.findViewById(R.id.np);
        String[] displayedValues = new String[] {"Edmonton","Calgary"};
        // Picker values run from 0 to 1 and index displayedValues, so the city name and the fleet
        // code set below come from the same index.
        np.setMaxValue(displayedValues.length - 1);
        np.setMinValue(0);
        np.setDisplayedValues(displayedValues);

        mBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        mBuilder.setPositiveButton(getString(R.string.set), (dialog, which) -> {
            tvCitySelected.setText(displayedValues[np.getValue()]);
            // Each of the two indices writes a fixed fleet code into the input, replacing whatever
            // was typed.
            if (np.getValue() == 0) {
                edtFleetCode.setText("tappcar");
            } else if (np.getValue() == 1) {
                edtFleetCode.setText("tappcar-calgary");
            }
        });
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        // Showing Alert Message
        alertDialog.show();
    }

    @OnClick(R.id.btnContinueFleet)
    void OnContinueClick() {
        // Empty input stops here with a toast and sends no request. Whitespace-only text is not
        // empty under TextUtils.isEmpty, so it is sent as it is.
        if (TextUtils.isEmpty(edtFleetCode.getText().toString())) {
            DialogHelper.showToast(FleetCodeActivity.this, R.string.input_fleet_code_error, false);
            return;
        }
        // Both result handlers call DialogHelper.closeMessage before doing anything else.
        DialogHelper.showProgress(FleetCodeActivity.this);
        hideKeyboard(edtFleetCode);
        Map<String, Object> params = new HashMap<>();
        params.put("fleetId", edtFleetCode.getText().toString());
        // The result is delivered on the main thread because both handlers touch views and start
        // activities.
        addSubscription(QUpRestAdapter.createApi(this, AppApi.class)
                .checkFleetCode(params)
                .compose(SchedulerTransformer.apply())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleFleetCodeResponse, this::handleFleetCodeError)
        );
    }

    private void handleFleetCodeResponse(DriverSettings res) {
        DialogHelper.closeMessage();
        // A null body, or any return code other than 200, is reported as an invalid code.
        if (res == null || res.getReturnCode() != 200) {
            DialogHelper.showToast(FleetCodeActivity.this, R.string.error_input_fleet_code_invalid, false);
        } else if (!res.isActive()){
            DialogHelper.showToast(FleetCodeActivity.this, R.string.fleet_inactive, true);
        } else {
            DeviceDb.getInstance(FleetCodeActivity.this).addRegBy(res.getRegBy());
            // Reads the code from the input again, so the text present when the response arrives
            // is what gets stored, together with the password and SMS verification flags.
            DeviceDb.getInstance(FleetCodeActivity.this).addFleetCodeAndPasswordSetting(edtFleetCode.getText().toString(), res.isPassword(), res.isSmsVerifyDriver());
            //open sign-in screen
            startActivityClearTop(SignInActivity.class);
            // Finishing after starting sign-in removes this screen from the back stack.
            finish();
        }
    }

    private void handleFleetCodeError(Throwable t) {
        //go to login screen
        DialogHelper.closeMessage();
        // On any request failure the code is stored without settings through addFleetCode, and
        // sign-in opens anyway.
        DeviceDb.getInstance(FleetCodeActivity.this).addFleetCode(edtFleetCode.getText().toString());
        startActivityClearTop(SignInActivity.class);
        finish();
    }

    @Override
    public void onSocketResponse(String methodName, RequestResult response) {

    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        view.requestFocus();
        // Posted to the view's message queue, so the keyboard is requested after onCreate returns
        // and the focus request has been made.
        view.post(showKeyboardRunnable);
    }

    /**
     * Always shows the keyboard for edtFleetCode, whatever view was passed to showKeyboard.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(edtFleetCode, 0);
        }
    };
}
