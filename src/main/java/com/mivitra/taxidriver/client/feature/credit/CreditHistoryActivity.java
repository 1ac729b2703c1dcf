/*
 * Shows the driver's deposit history as a paged list, fetched with the "report_driver_deposit"
 * socket call and filled pageSize rows at a time into a TransactionAdapter. Scrolling to the
 * bottom asks for the next page, but only when the last page was full. Pull-to-refresh clears the
 * rows and starts again from offset 0. The raw JSON of every page is joined into cachedData, which
 * is saved with the offset so a recreated activity can rebuild the list without a new request. The
 * loadingMore flag decides whether errors and retries use the first-page views or the load-more
 * views.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.yepdrive.driver.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Transaction;
import unnamed.DialogHelper;
import unnamed.BaseDriverActivity;
import unnamed.RequestJsonBuilder;
import unnamed.SocketRequest;
import unnamed.RequestResult;
import unnamed.TransactionAdapter;

public class CreditHistoryActivity extends BaseDriverActivity implements AbsListView.OnScrollListener {

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    @BindView(R.id.pbTransaction)
    View pbTransaction;

    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    @BindView(R.id.pbTransactionLM)
    View pbTransactionLM;

    @BindView(R.id.tvNoResult)
    TextView tvNoResult;

    @BindView(R.id.tvNoResultLM)
    TextView tvNoResultLM;

    @BindView(R.id.lvTransaction)
    ListView lvTransaction;

    private TransactionAdapter adapter;
    /**
     * Set in onScroll just before a next-page request and cleared in appendTransactions only after
     * a page has been added. While true, failures go to the load-more error view and a retry calls
     * loadMore instead of loadFirstPage.
     */
    private boolean loadingMore;

    /**
     * JSON array text of all pages received so far, in order. It stays null until the first
     * non-empty page arrives.
     */
    private String cachedData;
    /**
     * Offset of the page most recently requested. onScroll moves it forward by pageSize, and
     * refreshList resets it to 0.
     */
    private int startOffset = 0;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initList();
        // On recreation no request is sent: the saved JSON is parsed back into rows, and the saved
        // offset lets onScroll's page check go on from where it stopped.
        if (savedInstanceState != null) {
            pbTransaction.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);

            cachedData = savedInstanceState.getString("data");
            startOffset = savedInstanceState.getInt("start");

            List<Transaction> depositItems = Transaction.get(cachedData);
            if (depositItems != null && !depositItems.isEmpty()) {
                tvNoResult.setVisibility(View.GONE);
                appendTransactions(depositItems);
            }

        } else {
            loadFirstPage();
        }
        swipe_refresh_list.setOnRefreshListener(() -> refreshList());
    }

    /**
     * Empties the adapter and rewinds the offset, so the next response is shown as the first page
     * and onScroll's count check starts again from 0.
     */
    private void refreshList() {
        if (adapter != null)
            adapter.clear();

        cachedData = null;
        startOffset = 0;
        swipe_refresh_list.setColorSchemeResources(R.color.red,
                R.color.green, R.color.yellow);

        requestDeposits(startOffset, pageSize);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.credit_history;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("data", cachedData);
        outState.putInt("start", startOffset);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initList() {
        adapter = new TransactionAdapter(this);
        lvTransaction.setOnScrollListener(this);
        lvTransaction.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadFirstPage() {
        // Removes the retry listener so a tap on the hidden error text does nothing while this
        // request is running.
        tvNoResult.setOnClickListener(null);
        tvNoResult.setVisibility(View.GONE);
        pbTransaction.setVisibility(View.VISIBLE);

        requestDeposits(startOffset, pageSize);
    }

    /**
     * Shows the footer spinner and hides any earlier footer error before asking for the page at
     * the offset onScroll has already advanced.
     */
    private void loadMore() {
        llProgress.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbTransactionLM.setVisibility(View.VISIBLE);

        requestDeposits(startOffset, pageSize);
    }

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retries whichever load failed last, chosen by loadingMore.
            if (!loadingMore) {
                loadFirstPage();
            } else {
                loadMore();
            }
        }
    };

    private void showLoadError() {
        pbTransactionLM.setVisibility(View.GONE);
        pbTransaction.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);

        tvNoResult.setText(R.string.no_connection_try_again);
        tvNoResult.setOnClickListener(retryClickListener);
    }

    private void showLoadMoreError() {
        tvNoResultLM.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(retryClickListener);
        pbTransactionLM.setVisibility(View.GONE);
    }

    private void appendTransactions(List<Transaction> depositItems) {
        try {
            // On the first page the adapter is set on the list again; on later pages the rows are
            // only appended and notified.
            adapter.addAll(depositItems);
            if (!loadingMore)
                lvTransaction.setAdapter(adapter);

            loadingMore = false;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestDeposits(int startlimit, int pageSize) {
        JSONObject object = RequestJsonBuilder.getJSONGetReportDriverDeposit(startlimit, pageSize);
        callSocket(new SocketRequest(object, "report_driver_deposit", this));
    }

    @Override
    public void onSocketResponse(String function, RequestResult socketResponse) {
        // Any failed response, whatever its function, turns off the spinners and shows a tappable
        // retry text in the first-page or load-more area.
        if (!socketResponse.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            if (!loadingMore)
                showLoadError();
            else
                showLoadMoreError();
            return;
        }
        switch (function) {
            case "report_driver_deposit":
                handleDepositReport(socketResponse.getModel());
                break;
        }
    }

    private void handleDepositReport(Object response) {
        swipe_refresh_list.setRefreshing(false);
        DialogHelper.closeMessage();

        JSONObject jsonObject = (JSONObject) response;
        try {
            // getJSONArray throws JSONException when "list" is missing, and that is shown as a
            // load error below.
            JSONArray depositArray = jsonObject.getJSONArray("list");
            if (depositArray != null && depositArray.length() > 0) {
                pbTransaction.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.GONE);
                String data = depositArray.toString();
                appendTransactions(Transaction.get(depositArray));
                // Joins the two array texts: a cache of "[a,b]" loses its last ']' and the new
                // "[c]" loses its first '[', giving "[a,b" + "," + "c]" = "[a,b,c]".
                if (cachedData != null) {
                    // merge the new JSON array into the cached one
                    String newData = data.substring(1, data.length());

                    cachedData = cachedData.substring(0, cachedData.length() - 1) +
                            "," + newData;
                } else {
                    cachedData = data;
                }

            } else {
                // An empty page with no rows on screen shows the no-result text. An empty page
                // after rows already exist ends paging and hides the footer.
                if (adapter == null || adapter.isEmpty()) {
                    tvNoResult.setVisibility(View.VISIBLE);
                    pbTransaction.setVisibility(View.GONE);
                } else {
                    llProgress.setVisibility(View.GONE);
                    loadingMore = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showLoadError();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null) {
            // More is asked for only at the bottom of the list and only when the last page was
            // full. With pageSize 20 and offset 0, 20 rows match 0+20, so the offset becomes 20
            // and the next page loads. If that page brings 7 rows, 27 is not 40, so paging stops.
            if ((firstVisibleItem + visibleItemCount == totalItemCount)
                    && (adapter.getCount() == startOffset + pageSize)) {
                // Keeps repeated scroll events from sending the same next-page request twice.
                if (!loadingMore) {
                    startOffset += pageSize;
                    loadingMore = true;
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
