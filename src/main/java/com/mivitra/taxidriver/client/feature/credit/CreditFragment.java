/*
 * Shows the driver's credit balance for each currency. The list reloads when the view is created,
 * on pull-to-refresh, and after a successful top-up. Every load sends a "getCreditDriverBalances"
 * request with minimum set to true. The reply fills the list, picks the description text, and may
 * store the minimum top-up amounts. The top-up button opens TopUpActivity with the last loaded
 * balances and triggers a reload when it returns RESULT_OK.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.yepdrive.driver.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.CurrencyAmount;
import unnamed.DialogHelper;
import unnamed.DriverBalance;
import unnamed.LocalDataStore;
import unnamed.PaymentMethodConfig;
import unnamed.RequestResult;
import unnamed.SocketRequest;

public class CreditFragment extends BaseFragment {

    @BindView(R.id.lvCredit)
    ListView mCreditsView;
    @BindView(R.id.tvDescription)
    TextView tvDescription;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.btnTopUp)
    Button btnTopUp;

    private CreditBalanceAdapter balanceAdapter;
    /**
     * Holds the last loaded balances. It stays null until the first successful reply and is passed
     * unchanged to TopUpActivity.
     */
    private ArrayList<CurrencyAmount> creditBalances;

    /**
     * Links a TopUpActivity result back to this fragment in onActivityResult.
     */
    private final int REQUEST_CODE = 101;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.menu_credit);
        balanceAdapter = new CreditBalanceAdapter(getActivity());
        mCreditsView.setAdapter(balanceAdapter);
        // requestBalances sends the balance request, so this call is the first load.
        requestBalances();

        swipe_refresh_list.setOnRefreshListener(this::reloadCredits);

        PaymentMethodConfig credit = LocalDataStore.getInstance(getActivity()).getPaymentMethods("credit");
        // If the stored "credit" payment method is missing or inactive, the top-up button is
        // hidden.
        btnTopUp.setVisibility(credit != null && credit.isActive()
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Empties the list immediately, sets the spinner colors, and requests fresh balances. The
     * spinner stops when a reply arrives.
     */
    private void reloadCredits() {
        if (balanceAdapter != null) {
            balanceAdapter.clear();
        }
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        requestBalances();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_history:
                launchActivity(CreditHistoryActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the balance request used by every reload. If building the parameter fails, the catch
     * only logs it, and the request is still sent.
     */
    private void requestBalances() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("minimum", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketRequest cashBalanceRequest = new SocketRequest(parameters, "getCreditDriverBalances", this);
        sendRequest(cashBalanceRequest);
    }

    @Override
    public void onSocketResponse(String tag, RequestResult requestResult) {
        // Failed results stop the spinner and leave the list as it is.
        if (!requestResult.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            return;
        }

        switch (tag) {
            case "getCreditDriverBalances":
                swipe_refresh_list.setRefreshing(false);
                Object object = requestResult.getModel();
                // A plain array is parsed directly into amounts. Any other model is read as a
                // DriverBalance: its credit balances fill the list and its deposit minimums per
                // currency are stored for top-up.
                if (object instanceof JSONArray) {
                    creditBalances = new ArrayList<>(CurrencyAmount.get(object));
                } else {
                    DriverBalance driverBalance = new Gson().fromJson(object.toString(), DriverBalance.class);
                    creditBalances = driverBalance.getCreditBalances();

                    LocalDataStore.getInstance(getActivity()).updateListMinimumTopUp(driverBalance.getDriverDeposit().getMinimumByCurrencies());
                }

                // Uses the no-credit description unless some value is above zero; an empty list
                // also counts as all zero. For example, balances of 0.0 and 12.5 give the credit
                // description.
                boolean allZero = true;
                for (CurrencyAmount creditBalance : creditBalances) {
                    if (creditBalance.getValue() > 0d) {
                        allZero = false;
                        break;
                    }
                }
                tvDescription.setText(allZero
                        ? R.string.description_no_credit
                        : R.string.description_credit);

                // Replaces every row with the new balances.
                balanceAdapter.clear();
                balanceAdapter.addAll(creditBalances);
                balanceAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.credit_fragment;
    }

    @OnClick(R.id.btnTopUp)
    void onTopUpClick() {
        Intent intent = new Intent(getActivity(), TopUpActivity.class);
        // If the button is pressed before the first reply, this extra is null.
        intent.putExtra("balance", creditBalances);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed top-up leaves the list untouched. Only RESULT_OK for this request
        // code clears the rows, reloads, and tells the driver.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CODE) {
            balanceAdapter.clear();
            requestBalances();

            DialogHelper.showMessage(getActivity(),
                    R.string.your_balance_updated);
        }
    }
}
