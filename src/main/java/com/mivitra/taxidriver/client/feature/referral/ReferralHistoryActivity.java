/*
 * Lists the driver's referees fetched from the server with skip and limit values, and shows their
 * counts in an info dialog. onCreate starts the first load; a pull-to-refresh clears the adapter
 * and repeats the same request. Responses are handled on the main thread and either fill the list
 * or show the no-result text, and the last response is kept for the info dialog. The toolbar home
 * button and back both finish with the same slide animation.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;

import java.util.HashMap;
import java.util.List;

import unnamed.ReferralHistoryResponse;
import unnamed.DialogHelper;
import unnamed.SchedulerTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.BaseDriverActivity;
import unnamed.AppApi;
import unnamed.RequestResult;

public class ReferralHistoryActivity extends BaseDriverActivity {
    @BindView(R.id.tvNoResult)
    TextView tvNoResult;
    @BindView(R.id.lvReferee)
    ListView lvReferee;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    /**
     * Rows are appended on each load and cleared only on refresh.
     */
    ReferralHistoryAdapter adapter;
    /**
     * Neither paging field is changed in this class, so every request asks for skip 0 and limit
     * 20.
     */
    private int pageSize = 20;
    private int pageSkip = 0;

    /**
     * Last response, read by onInfoClick; null until a load succeeds.
     */
    ReferralHistoryResponse referralHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadHistory();
        adapter = new ReferralHistoryAdapter(this);
        // A pull runs reloadHistory, which reloads the history.
        swipe_refresh_list.setOnRefreshListener(() -> reloadHistory());
    }

    private void reloadHistory() {
        if(adapter != null){
            // Clearing first matters because showReferrals appends; without it a refresh would
            // repeat the rows.
            adapter.clear();
        }
        swipe_refresh_list.setColorSchemeResources(
                R.color.colorDivider,
                R.color.colorDivider,
                R.color.colorDivider
        );
        loadHistory();
    }

    /**
     * Loads the history page behind a progress dialog; used both for the first load and on
     * refresh.
     */
    private void loadHistory() {
        DialogHelper.showProgress(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", pageSkip);
        params.put("limit", pageSize);
        AppApi api = QUpRestAdapter.createApi(this, AppApi.class);
        // The result is observed on AndroidSchedulers.mainThread() so the handlers can update views.
        addSubscription(api.getReferralHistory(params)
                .compose(SchedulerTransformer.apply())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            onHistoryLoaded(result);
                        }, throwable -> {
                            onHistoryError(throwable);
                        }));
    }

    private void onHistoryLoaded(ReferralHistoryResponse result) {
        referralHistory = result;

        // Stops the pull spinner and closes the progress dialog, whichever started the load.
        swipe_refresh_list.setRefreshing(false);
        DialogHelper.closeMessage();
        showReferrals(result.getList());
    }

    private void onHistoryError(Throwable throwable) {
        swipe_refresh_list.setRefreshing(false);
        DialogHelper.showToast(this, R.string.error_connection, false);
        DialogHelper.closeMessage();
    }

    private void showReferrals(List<ReferralHistoryResponse.Item> items){
        // The adapter is attached to the list on every non-empty load.
        if(items.size()>0){
            tvNoResult.setVisibility(View.GONE);
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
            lvReferee.setAdapter(adapter);
        }else{
            // An empty page only shows the no-result text.
            tvNoResult.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.ivInfo)
    protected void onInfoClick() {
        View view = getLayoutInflater().inflate(R.layout.referee_number_dialog, null, false);
        TextView tvRegisterNo = view.findViewById(R.id.tvRegisterNo);
        TextView tvActiveNo = view.findViewById(R.id.tvActiveNo);
        // Before a load succeeds, the dialog keeps the layout's default texts.
        if(referralHistory != null) {
            tvActiveNo.setText(String.valueOf(referralHistory.getActiveReferees()));
            // The registered count is the size of the last returned list, so it can't exceed what
            // one page held.
            tvRegisterNo.setText(String.valueOf(referralHistory.getList().size()));
        }
        DialogHelper.showMessage(this, view, getString(R.string.ok));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finishWithAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void finishWithAnimation() {
        // Finishes with a left-to-right slide; home and back both end here so the exit looks the
        // same.
        finish();
        overridePendingTransition(R.anim.from_left_to_right, 0);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.referral_history_activity;
    }

    @Override
    public void onSocketResponse(String socketName, RequestResult result) {

    }
}
