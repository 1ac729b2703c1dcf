/*
 * Shows a breakdown of a driver's net earnings. The figures come from a JSON string in the
 * launching intent's "NetEarningModel" extra and are rounded for the currency in its
 * "defaultCurrency" extra. All the work happens once in onCreate: values are read with zero
 * defaults and written into the bound text views. Three optional rows (cash received, transaction
 * fee and driver deduction) are shown or hidden from locally stored settings. Any menu item and
 * the back key close the screen, and no socket events are handled.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.yepdrive.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocalDataStore;
import unnamed.BaseDriverActivity;
import unnamed.CurrencyNumberUtils;
import unnamed.PaymentMethodConfig;
import unnamed.RequestResult;

public class NetEarningDetailActivity extends BaseDriverActivity {
    /**
     * These fields are filled by NetEarningDetailActivity_ViewBinding, and each Title view is
     * shown or hidden together with its value view.
     */
    @BindView(R.id.tvTotalNet) TextView tvTotalNet;
    @BindView(R.id.tvTotalRides) TextView tvTotalRides;
    @BindView(R.id.tvTotalRidesPayment) TextView tvTotalRidesPayment;
    @BindView(R.id.tvTotalTips) TextView tvTotalTips;
    @BindView(R.id.tvGrossEarnings) TextView tvGrossEarnings;
    @BindView(R.id.tvCashReceived) TextView tvCashReceived;
    @BindView(R.id.tvTitleCashReceived) TextView tvTitleCashReceived;
    @BindView(R.id.tvTransactionFee) TextView tvTransactionFee;
    @BindView(R.id.tvTitleTransactionFee) TextView tvTitleTransactionFee;
    @BindView(R.id.tvDriverDeduc) TextView tvDriverDeduc;
    @BindView(R.id.tvTitleDeduc) TextView tvTitleDeduc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.net_earnings));
        if (getIntent() != null) {
            try {
                // A JSONException from malformed JSON, or from a value that can't be read as a
                // number, jumps to the catch below, so any view not yet set keeps its layout
                // default.
                JSONObject data = new JSONObject(getIntent().getStringExtra("NetEarningModel"));
                String currency = getIntent().getStringExtra("defaultCurrency");
                // A missing key falls back to 0, so an empty object {} shows zero for every amount
                // and 0 rides. The JSON keys differ from the view names for tips ("tip") and cash
                // ("totalCash").
                double netEarning = data.has("netEarning") ? data.getDouble("netEarning") : 0;
                int totalRides = data.has("totalRides") ? data.getInt("totalRides") : 0;
                double ridePayments = data.has("ridePayments") ? data.getDouble("ridePayments") : 0;
                double tips = data.has("tip") ? data.getDouble("tip") : 0;
                double grossEarning = data.has("grossEarning") ? data.getDouble("grossEarning") : 0;
                double cashReceived = data.has("totalCash") ? data.getDouble("totalCash") : 0;
                double transactionFee = data.has("transactionFee") ? data.getDouble("transactionFee") : 0;
                double driverDeduc =  data.has("driverDeduction") ? data.getDouble("driverDeduction") : 0;

                // Money amounts go through roundNumber with the intent's currency, while the ride
                // count below is shown as a plain integer.
                tvTotalNet.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currency, netEarning)));

                tvTotalRides.setText(String.valueOf(totalRides));
                tvTotalRidesPayment.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currency, ridePayments)));

                tvTotalTips.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currency, tips)));
                tvGrossEarnings.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currency, grossEarning)));
                // The cash row appears only when a "cash" payment method config exists and is
                // active. A null config hides the row just like an inactive one.
                PaymentMethodConfig payment = LocalDataStore.getInstance(this).getPaymentMethods("cash");
                if(payment != null && payment.isActive()) {
                    tvCashReceived.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currency, cashReceived)));
                    tvCashReceived.setVisibility(View.VISIBLE);
                    tvTitleCashReceived.setVisibility(View.VISIBLE);
                } else {
                    tvCashReceived.setVisibility(View.GONE);
                    tvTitleCashReceived.setVisibility(View.GONE);
                }

                // When this setting is on, the fee row is shown even if the amount is 0.
                if(LocalDataStore.getInstance(this).isShowTransactionFee()) {
                    tvTransactionFee.setVisibility(View.VISIBLE);
                    tvTitleTransactionFee.setVisibility(View.VISIBLE);
                    tvTransactionFee.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currency, transactionFee)));
                } else {
                    tvTransactionFee.setVisibility(View.GONE);
                    tvTitleTransactionFee.setVisibility(View.GONE);
                }
                // The deduction row needs both the setting and a positive amount, so a value of 0
                // or -2.5 hides it even with the setting on.
                if(LocalDataStore.getInstance(this).isShowDriverDeduc() && driverDeduc > 0) {
                    tvTitleDeduc.setVisibility(View.VISIBLE);
                    tvDriverDeduc.setVisibility(View.VISIBLE);
                    tvDriverDeduc.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currency, driverDeduc)));
                } else {
                    tvTitleDeduc.setVisibility(View.GONE);
                    tvDriverDeduc.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the home button, closes the screen.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int getLayoutResId() {
        // This is the layout resource the screen hands to its base activity.
        return R.layout.net_earning_detail_activity;
    }

    /**
     * No socket events are handled here.
     */
    @Override
    public void onSocketResponse(String event, RequestResult response) {
    }
}
