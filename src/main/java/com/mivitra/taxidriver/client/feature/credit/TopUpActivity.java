/*
 * Lets the driver top up a balance: enter an amount in a fleet currency, and a zone when
 * multi-gateway is on. The amount is checked against the per-currency minimum, then saved cards
 * are fetched with "getListCard" and shown in an AddNewCardDialog. The dialog calls back into
 * topUpWithCard, which charges the chosen card with "topupDriverBalance", addNewCard, which
 * opens card entry in InputCCActivity, or deleteCard. All socket replies arrive in
 * onSocketResponse. The activity finishes with RESULT_OK on return code 200 or when card entry
 * returns OK, and with RESULT_CANCELED on back. Zones come from "getCurrenciesWithZone" and are
 * filtered again whenever the selected currency changes.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.yepdrive.driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocalDataStore;
import unnamed.CurrencyInfo;
import unnamed.CurrencyList;
import unnamed.CurrencyNumberUtils;
import unnamed.CurrencySpinnerAdapter;
import unnamed.DialogHelper;
import unnamed.ErrorMapper;
import unnamed.FleetCurrency;
import unnamed.BaseDriverActivity;
import unnamed.CurrencyAmount;
import unnamed.PaymentCard;
import unnamed.PaymentConfig;
import unnamed.PaymentMethodConfig;
import unnamed.PaymentMethods;
import unnamed.SocketRequest;
import unnamed.RequestResult;
import unnamed.TopUpResponse;
import unnamed.DeviceDb;
import unnamed.ZoneSpinnerAdapter;

public class TopUpActivity extends BaseDriverActivity {

    @BindView(R.id.edtAmount)
    EditText edtAmount;

    @BindView(R.id.spnCurrencies)
    Spinner mSpnCurrencies;

    @BindView(R.id.spnZone)
    Spinner spnZone;

    @BindView(R.id.llZone)
    View llZone;

    @BindView(R.id.tvMinimumTopup)
    TextView tvMinimumTopup;

    /**
     * Current balance per currency, read from the "balance" intent extra. buildTopUpRequest loops
     * over it with no null check, so the launching intent has to supply it.
     */
    private ArrayList<CurrencyAmount> balanceList;
    private List<CurrencyAmount> minimumTopUps;
    private PaymentMethods cardsResponse;
    private CurrencyList zonesResponse;
    private ZoneSpinnerAdapter zoneAdapter;
    /**
     * Written only by the currency spinner listener, so it stays null until a first selection is
     * made.
     */
    private String currencyIso;
    /**
     * Set from the configured minimum matching the current currency, or reset to 0.0 when none
     * matches, only when driver deduction display is on. Otherwise it keeps its previous value,
     * and 0.0 means no minimum applies. onNextClick enforces it.
     */
    private double minimumAmount = 0.0;

    private AddNewCardDialog addCardDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<FleetCurrency> currencies = LocalDataStore.getInstance(this).getCurrenciesFleet();

        minimumTopUps = LocalDataStore.getInstance(this).listMinimumTopup();
        if (currencies != null && !currencies.isEmpty()) {
            ArrayAdapter<FleetCurrency> adapter = new CurrencySpinnerAdapter(this,
                    R.layout.item_spinner_currency_topup);
            adapter.addAll(currencies);
            mSpnCurrencies.setAdapter(adapter);
            mSpnCurrencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FleetCurrency currency = (FleetCurrency) mSpnCurrencies.getItemAtPosition(position);
                    // A missing selection falls back to "USD", here and in every request builder
                    // below.
                    currencyIso = currency != null ? currency.getIso() : "USD";
                    // Checks the typed amount again against the new currency's minimum.
                    if (!TextUtils.isEmpty(edtAmount.getText().toString()))
                        onAmountChange(edtAmount.getText());
                    // Zones arrive later over the socket, so refiltering is skipped until both the
                    // response and the adapter exist. A currency with no zones disables the zone
                    // spinner.
                    if (zonesResponse != null && zoneAdapter != null) {
                        zoneAdapter.clear();
                        List<CurrencyInfo.Zone> zones = zonesResponse.getZones(currencyIso);
                        if (zones != null) {
                            spnZone.setEnabled(true);
                            zoneAdapter.addAll(zones);
                        } else {
                            spnZone.setEnabled(false);
                        }
                        zoneAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        zoneAdapter = new ZoneSpinnerAdapter(this,
                R.layout.item_spinner_currency_topup);
        spnZone.setAdapter(zoneAdapter);

        balanceList = (ArrayList<CurrencyAmount>) getIntent().getSerializableExtra("balance");
        // Zones are requested and the zone row is shown only when multi-gateway is on. Otherwise
        // spnZone stays empty and no zoneId is ever sent.
        if (LocalDataStore.getInstance(this).isMultiGateway()) {
            requestZones();
            llZone.setVisibility(View.VISIBLE);
        } else {
            llZone.setVisibility(View.GONE);
        }
    }

    @OnTextChanged(R.id.edtAmount)
    void onAmountChange(CharSequence amount) {
        if (!TextUtils.isEmpty(amount)) {
            try {
                updateMinimumWarning(Double.parseDouble(amount.toString()));
            } catch (NumberFormatException e) {
                tvMinimumTopup.setVisibility(View.GONE);
            }
        } else
            tvMinimumTopup.setVisibility(View.GONE);
    }

    /**
     * Looks up the minimum for currencyIso and shows or hides the warning. With a USD minimum of
     * 10, an amount of 5 shows "warning_min" with 10 rounded for USD, and an amount of 12 hides
     * it.
     */
    private void updateMinimumWarning(Double amount) {
        if (amount != null) {
            if (LocalDataStore.getInstance(this).isShowDriverDeduc()) {
                if (minimumTopUps != null && minimumTopUps.size() > 0) {
                    minimumAmount = 0.0;
                    for (CurrencyAmount topup : minimumTopUps) {
                        // No break here, so if several entries share a currency, the last one
                        // wins.
                        if (topup.getCurrencyISO().equals(currencyIso)) {
                            minimumAmount = topup.getValue();
                        }
                    }
                    if (amount < minimumAmount) {
                        tvMinimumTopup.setVisibility(View.VISIBLE);
                        tvMinimumTopup.setText(String.format(getString(R.string.warning_min),
                                CurrencyNumberUtils.roundNumber(currencyIso, minimumAmount)));
                    } else {
                        tvMinimumTopup.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            tvMinimumTopup.setVisibility(View.GONE);
        }
    }

    private void requestZones() {
        String fleetId = DeviceDb.getInstance(this).getFleetId();
        JSONObject object = new JSONObject();
        try {
            object.put("fleetId", fleetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DialogHelper.showProgress(this);
        callSocket(new SocketRequest(object, "getCurrenciesWithZone", this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit through back or home reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.btnNext)
    void onNextClick() {
        String amount = edtAmount.getText().toString();
        if (TextUtils.isEmpty(amount) || ".".equals(amount)) {
            DialogHelper.showToast(this,
                    R.string.error_input_amount, false);
            edtAmount.requestFocus();
            return;
        }
        // Compares against the minimum last computed by updateMinimumWarning, which is 0.0 when
        // none was ever found.
        if (Double.parseDouble(amount) < minimumAmount) {
            DialogHelper.showToast(this,
                    String.format(getString(R.string.warning_min), CurrencyNumberUtils.roundNumber(currencyIso, minimumAmount)), false);
            edtAmount.requestFocus();
            return;
        }
        requestCardList();
    }

    /**
     * In single-gateway mode an empty object is sent. Otherwise the selected currency is added,
     * and the zone too when one is selected.
     */
    private void requestCardList() {
        JSONObject object = new JSONObject();
        if (LocalDataStore.getInstance(this).isMultiGateway()) {
            try {
                FleetCurrency currency = (FleetCurrency) mSpnCurrencies.getSelectedItem();
                object.put("currencyISO", currency != null ? currency.getIso() : "USD");

                CurrencyInfo.Zone zone = (CurrencyInfo.Zone) spnZone.getSelectedItem();
                if(zone != null)
                    object.put("zoneId", zone.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callSocket(new SocketRequest(object, "getListCard", this));
    }

    @Override
    public void onSocketResponse(String function, RequestResult socketResponse) {
        // Failed replies are dropped with no message, so a progress dialog opened for the call is
        // not closed here.
        if (!socketResponse.isSuccess()) return;

        switch (function) {
            case "getListCard":
                cardsResponse = PaymentMethods.get(socketResponse.getModel());
                // The dialog gets this activity and later calls back topUpWithCard, addNewCard
                // or deleteCard.
                addCardDialog = new AddNewCardDialog(TopUpActivity.this, cardsResponse.getCards());
                addCardDialog.show();
                break;

            case "topupDriverBalance":
                DialogHelper.closeMessage();
                handleTopUpResponse(socketResponse.getModel());
                break;
            case "getCurrenciesWithZone":
                DialogHelper.closeMessage();
                handleZonesResponse(socketResponse.getModel());
                break;
        }
    }

    private void handleZonesResponse(Object model) {
        zonesResponse = CurrencyList.get(model);
        // Only return code 1 fills the zone list, filtered by the current selection; any other
        // code disables the zone spinner.
        if(1 == zonesResponse.getReturnCode()) {
            FleetCurrency currency = (FleetCurrency) mSpnCurrencies.getSelectedItem();
            String currencyIso = currency != null ? currency.getIso() : "USD";
            zoneAdapter.clear();

            List<CurrencyInfo.Zone> zones = zonesResponse.getZones(currencyIso);
            if (zones != null) {
                spnZone.setEnabled(true);
                zoneAdapter.addAll(zones);
            } else {
                spnZone.setEnabled(false);
            }
            zoneAdapter.notifyDataSetChanged();
        } else {
            spnZone.setEnabled(false);
        }
    }

    private void handleTopUpResponse(Object model) {
        TopUpResponse response = TopUpResponse.get(model);
        // 200 finishes with success and 476 has its own toast. Any other code is mapped to a
        // string resource, with the server's message appended, for example "Card declined
        // (Insufficient funds)". Nothing is shown if the mapped string is empty.
        switch (response.getReturnCode()) {
            case 200:
                setResult(RESULT_OK);
                finish();
                break;
            case 476:
                DialogHelper.showToast(this, R.string.code_476, false);
                break;
            default:
                String message = getString(ErrorMapper.getErrorCode(response.getReturnCode()));
                if (!TextUtils.isEmpty(message)) {
                    message = !TextUtils.isEmpty(response.getMessage()) ?
                            String.format(Locale.getDefault(), "%s (%s)", message, response.getMessage())
                            : message;
                    DialogHelper.showMessage(this, message);
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, closes the card dialog and passes success up
        // to this activity's caller.
        if (resultCode == RESULT_OK) {
            if (addCardDialog != null)
                addCardDialog.dismissDialog();
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Sends the same top-up request JSON to InputCCActivity with request code 101, so the card
     * entered there pays for this amount. In multi-gateway mode with a card list loaded, the
     * gateway, Stripe data and zone from that list are passed too, and a missing gateway stops
     * here with error_415.
     */
    public void addNewCard() {
        JSONObject object = buildTopUpRequest();

        PaymentConfig config = null;
        if (LocalDataStore.getInstance(this).isMultiGateway() && cardsResponse != null) {
            config = new PaymentConfig();
            PaymentMethodConfig gateway = cardsResponse.getPayment();
            if (gateway == null) {
                DialogHelper.showToast(this,
                        R.string.error_415, false);
                return;
            }
            config.setGateway(gateway);
            config.setStripe(cardsResponse.getStripe());
            config.setZoneId(cardsResponse.getZoneId());
        }
        startActivityForResult(InputCCActivity.getIntent(this,
                1, object.toString(), config), 101);
    }

    @NonNull
    private JSONObject buildTopUpRequest() {
        String amount = edtAmount.getText().toString();
        JSONObject object = new JSONObject();

        try {
            object.put("amount", amount);
            object.put("currentAmount", 0);

            FleetCurrency currency = (FleetCurrency) mSpnCurrencies.getSelectedItem();
            String currencyISO = currency != null ? currency.getIso() : "USD";
            object.put("currencyISO", currencyISO);

            CurrencyInfo.Zone zone = (CurrencyInfo.Zone) spnZone.getSelectedItem();
            if(zone != null)
                object.put("zoneId", zone.getId());

            for (CurrencyAmount minimum : balanceList) {
                if (currencyISO.equals(minimum.getCurrencyISO())) {
                    object.put("currentAmount", minimum.getValue());
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Charges an existing card: the top-up request plus the card's localToken. The progress dialog
     * stays open until the "topupDriverBalance" reply closes it.
     */
    public void topUpWithCard(PaymentCard card) {
        JSONObject object = buildTopUpRequest();
        try {
            object.put("localToken", card.getLocalToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DialogHelper.showProgress(this);
        callSocket(new SocketRequest(object, "topupDriverBalance", this));
    }

    /**
     * Sends a one-element "listCard" array. onSocketResponse has no case for
     * "deleteListCreditToken", so its reply changes nothing on this screen.
     */
    public void deleteCard(PaymentCard card) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonCard = new JSONObject();
        try {
            jsonCard.put("gateway", card.getGateway());
            jsonCard.put("localToken", card.getLocalToken());
            jsonCard.put("crossToken", card.getCrossToken());

            jsonArray.put(jsonCard);

            JSONObject object = new JSONObject();
            object.put("listCard", jsonArray);

            callSocket(new SocketRequest(object, "deleteListCreditToken", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.top_up_activity;
    }
}
