/*
 * Shows a paged list of settlement records for one currency, starting from a first page and a
 * currency passed in the launching intent. More records are requested over the socket with the
 * "settlementHistory" event: from the start on pull-to-refresh, at the current offset when the
 * no-result text is tapped, or at the next offset when the list is scrolled to its end. Every
 * response returns through onSocketResponse. On success it appends records to the shared adapter
 * and updates the total; on failure it shows the retry text.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.yepdrive.driver.R;

import java.util.List;

import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.CurrencyNumberUtils;
import unnamed.DialogHelper;
import unnamed.DispatchSummary;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.Settlement;
import unnamed.SettlementAdapter;
import unnamed.SettlementResponse;
import unnamed.SocketRequest;

public class SettlementActivity extends BaseDriverActivity implements AbsListView.OnScrollListener {

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    @BindView(R.id.tvTitleSettleAmount)
    TextView tvTitleSettleAmount;

    @BindView(R.id.lvAllSettlement)
    ListView lvAllSettlement;

    @BindView(R.id.tvTotalSettlePaid)
    TextView tvTotalSettlePaid;

    @BindView(R.id.tvNoResultSettlement)
    TextView tvNoResultSettlement;

    @BindView(R.id.pbSettlement)
    View pbSettlement;

    SettlementAdapter settlementAdapter;
    /**
     * Index of the first record of the latest page requested. It advances by pageSize for each
     * further page and resets to zero on refresh.
     */
    private int offset = 0;
    private int pageSize = 20;
    String currency;
    /**
     * Set only by onScroll while a further page is outstanding, so repeated onScroll calls do not
     * request the same page again. Any response clears it.
     */
    private boolean isLoading;

    @Override
    public int getLayoutResId() {
        return R.layout.settlement_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "model" extra is expected to be present. Without it, model is null and the getSettlement
        // call throws.
        SettlementResponse model = (SettlementResponse) getIntent().getSerializableExtra("model");
        List<Settlement> ticket = model.getSettlement();
        DispatchSummary total = model.getTotal();
        currency = getIntent().getStringExtra("currency");
        // The adapter and the scroll listener are set only when the first page has
        // tickets. With an empty first page, settlementAdapter stays null until a response
        // brings tickets.
        if(ticket != null && !ticket.isEmpty()) {
            tvTitleSettleAmount.setText(String.format(getString(R.string.total_set_amount), CurrencyNumberUtils.getCurrency(currency).getSymbol()));
            settlementAdapter = new SettlementAdapter(this, ticket, currency);
            lvAllSettlement.setAdapter(settlementAdapter);
            lvAllSettlement.setOnScrollListener(this);
            if (total != null) tvTotalSettlePaid.setText(CurrencyNumberUtils.roundNumber(currency, total.getTotalAmount()));
        }

        swipe_refresh_list.setOnRefreshListener(() -> reloadFromStart());
    }

    /**
     * Clears the loaded records and restarts at offset zero, so the response's records are added
     * to an empty adapter instead of after the old ones. The refresh indicator, not pbSettlement,
     * shows progress here.
     */
    private void reloadFromStart() {
        if(settlementAdapter != null) {
            settlementAdapter.clear();
        }
        offset = 0;
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        JSONObject mObject = RequestJsonBuilder.getJSONGetListSettlement(offset, pageSize, currency);
        callSocket(new SocketRequest(mObject, "settlementHistory", this));
    }

    /**
     * Requests the page at the current offset without changing it. After a failed further page, a
     * retry tap therefore asks for that same offset again.
     */
    private void requestCurrentPage() {
        pbSettlement.setVisibility(View.VISIBLE);
        tvNoResultSettlement.setVisibility(View.GONE);
        JSONObject mObject = RequestJsonBuilder.getJSONGetListSettlement(offset, pageSize, currency);
        callSocket(new SocketRequest(mObject, "settlementHistory", this));
    }

    @Override
    public void onSocketResponse(String event, RequestResult response) {
        // A failure is handled the same way for any event: loading stops, both progress indicators
        // are hidden, and the tappable no-result text is shown so the user can retry.
        if(!response.isSuccess()) {
            isLoading = false;
            swipe_refresh_list.setRefreshing(false);
            pbSettlement.setVisibility(View.GONE);
            tvNoResultSettlement.setVisibility(View.VISIBLE);
            return;
        }
        switch (event){
            case "settlementHistory":
                final Object model = response.getModel();
                handleSettlementResponse(model);
                break;
        }
    }

    private void handleSettlementResponse(Object model) {
        swipe_refresh_list.setRefreshing(false);
        isLoading = false;
        pbSettlement.setVisibility(View.GONE);
        SettlementResponse response = SettlementResponse.get(model);
        // Only 200 changes the list. A 200 with a null or empty list leaves everything as it was,
        // which also ends scroll paging because the count stops matching offset + pageSize.
        switch (response.getReturnCode()) {
            case 200:
                final List<Settlement> ticket = response.getSettlement();
                if (ticket != null && !ticket.isEmpty()) {
                    pbSettlement.setVisibility(View.GONE);
                    // The adapter is still null here when the intent's first page was empty, so
                    // the first non-empty response creates it and starts listening to scrolls.
                    if (settlementAdapter == null) {
                        settlementAdapter = new SettlementAdapter(this, ticket, currency);
                        lvAllSettlement.setAdapter(settlementAdapter);
                        lvAllSettlement.setOnScrollListener(this);
                    } else {
                        settlementAdapter.addAll(ticket);
                    }
                    settlementAdapter.notifyDataSetChanged();
                    final DispatchSummary total = response.getTotal();
                    if (total != null)
                        tvTotalSettlePaid.setText(CurrencyNumberUtils.roundNumber(currency, total.getTotalAmount()));
                }
                break;
            case 405:
                DialogHelper.showToast(this, getString(R.string.no_result_found), false);
                break;
            default:
                DialogHelper.showToast(this, getString(R.string.error_connection), false);
                break;
        }
    }

    @OnClick(R.id.tvNoResultSettlement)
    void onRetryLoad() {
        requestCurrentPage();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if(settlementAdapter != null) {
            int loadedItems = settlementAdapter.getCount();
            // load the next page once the end is reached and the last page was full
            if ((loadedItems == offset + pageSize) && firstVisibleItem + visibleItemCount == totalItemCount && !isLoading) {
                // Example: with offset 0, pageSize 20 and 20 records loaded, 20 == 0 + 20, so
                // offset becomes 20 and the next page is requested. If that page brings 15
                // records, the count is 35, not 40, and no more pages are requested. After a
                // failed request the count also falls behind, so only the retry tap asks again.
                offset += pageSize;
                isLoading = true;
                requestCurrentPage();
            }
        }
    }
}
