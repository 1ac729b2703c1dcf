/*
 * Shows the driver's receipts as a paged list filled by socket requests of 20 rows, with
 * pull-to-refresh, a load-more footer on scroll and tap-to-retry on errors. Each page is asked for
 * in getListReceipt, its reply arrives in onSocketResponse and handleReceiptsResponse, and
 * appendReceipts adds the rows to the adapter. startIndex, loadingMore and receiptsJson are shared
 * by these steps. loadingMore decides whether progress and errors show in the main area or in the
 * footer. receiptsJson keeps every received page as one JSON array, so the list can be rebuilt
 * from saved state without a new request.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.yepdrive.driver.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.BookingNotifications;
import unnamed.LocalDataStore;
import unnamed.ReceiptAdapter;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SocketRequest;
import unnamed.TripFare;

public class ReceiptFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Created once in initList; holds every receipt shown, across all loaded pages.
     */
    private ReceiptAdapter adapter;
    /**
     * Set when a further page is requested and cleared when a page is appended or an empty page
     * arrives; it routes progress and errors to the footer and blocks a second next-page request
     * meanwhile.
     */
    private boolean loadingMore;
    /**
     * Offset of the page last requested; it grows by pageSize for each next-page request, returns
     * to 0 on refresh and is saved with the state.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * All pages received so far as one JSON array text, null until the first non-empty page; it is
     * what onSaveInstanceState stores.
     */
    private String receiptsJson;

    @BindView(R.id.pbReceipt)
    View pbReceipt;
    @BindView(R.id.pbReceiptLM)
    View pbReceiptLM;
    @BindView(R.id.tvNoResult)
    TextView tvNoResult;
    @BindView(R.id.tvNoResultLM)
    TextView tvNoResultLM;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.lvReceipts)
    ListView lvReceipts;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.menuReceipts);
        initList();
        // On restore with saved pages those are shown directly and nothing is requested; otherwise
        // loading starts from startIndex.
        if (savedInstanceState != null && savedInstanceState.getString("data") != null) {
            pbReceipt.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            receiptsJson = savedInstanceState.getString("data");
            startIndex = savedInstanceState.getInt("start");
            // The saved text is parsed back into TripFare objects with Gson; a null or empty list
            // leaves the empty view as laid out.
            List<TripFare> receipts = new Gson().fromJson(receiptsJson, new TypeToken<List<TripFare>>() {
            }.getType());
            if (receipts != null && !receipts.isEmpty()) {
                tvNoResult.setVisibility(View.GONE);
                appendReceipts(receipts);
            }
        } else {
            showInitialLoading();
        }
        // Pull-to-refresh starts the list over from the first page.
        swipe_refresh_list.setOnRefreshListener(this::reloadReceipts);
    }

    /**
     * Empties the list and the saved JSON and requests the first 20 receipts again; the refresh
     * spinner stops when the reply or an error arrives.
     */
    private void reloadReceipts() {
        if (adapter != null)
            adapter.clear();
        startIndex = 0;
        receiptsJson = null;
        swipe_refresh_list.setColorSchemeResources(R.color.red,
                R.color.green,
        R.color.yellow);
        getListReceipt(0, 20);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears BookingNotifications entry 8721, then cancels every notification this app has
        // posted, each time the screen comes back to the foreground.
        BookingNotifications.clear(8721);
        Activity activity = getActivity();
        if (activity != null) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // receiptsJson may be null when no page has arrived yet; the restore path then requests
        // the first page again.
        outState.putString("data", receiptsJson);
        outState.putInt("start", startIndex);
        super.onSaveInstanceState(outState);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (adapter != null) {
            // True when the last row is on screen, e.g. first visible 12 plus 8 visible rows
            // equals a total of 20.
            boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
            if (loadMore) {
                // A next page is asked for only when the last request filled a whole page: with
                // startIndex 0 and 20 rows, 20 equals 0 + 20, so startIndex becomes 20 and rows 20
                // to 39 are requested. A first page of 15 rows never matches, so paging stops;
                // loadingMore keeps repeated scroll callbacks from sending the same request twice.
                if (adapter.getCount() == (startIndex + pageSize) && !loadingMore) {
                    startIndex += pageSize;
                    loadingMore = true;
                    showMoreLoading();
                }
            }
        }
    }

    /**
     * Creates the adapter and wires the scroll and click listeners. It runs
     * before any data is loaded, so the adapter is never null afterwards.
     */
    private void initList() {
        adapter = new ReceiptAdapter(getActivity());
        lvReceipts.setOnScrollListener(this);
        lvReceipts.setOnItemClickListener(this::onReceiptItemClick);
        lvReceipts.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void onReceiptItemClick(AdapterView<?> parent, View view, int position, long id) {
        OnItemClick(position);
    }

    /**
     * The parameter shadows the field, so callers choose the offset. The request carries the
     * stored user and fleet ids, a fixed 1 and maxResult; the switch in onSocketResponse handles
     * only the action name used here.
     */
    public void getListReceipt(int startIndex, int maxResult) {

        LocalDataStore localDataStore = LocalDataStore.getInstance(getActivity());
        HashMap<String, String> userIdAndFleetId = localDataStore.getUserIdAndFleetId();
        JSONObject request = RequestJsonBuilder.getJSONGetListReceipt(startIndex,
                userIdAndFleetId.get("userId"),
                userIdAndFleetId.get("fleetId"),
                1,
                maxResult);
        SocketRequest socketRequest = new SocketRequest(request, "listTicketsByUserAndStatus", this);
        sendRequest(socketRequest);
    }

    /**
     * Repeats the failed request at the current startIndex, in the main area or in the footer
     * depending on loadingMore.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loadingMore)
                showInitialLoading();
            else
                showMoreLoading();
        }
    };

    /**
     * Requests the page at startIndex under the main spinner, removing the retry listener and
     * message first.
     */
    private void showInitialLoading() {
        tvNoResult.setOnClickListener(null);
        tvNoResult.setVisibility(View.GONE);
        pbReceipt.setVisibility(View.VISIBLE);
        getListReceipt(startIndex, pageSize);
    }

    /**
     * Same request for a next page, with its progress shown in the list footer.
     */
    private void showMoreLoading() {
        llProgress.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbReceiptLM.setVisibility(View.VISIBLE);
        getListReceipt(startIndex, pageSize);
    }

    private void showConnectionError() {
        pbReceipt.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        tvNoResult.setText(R.string.no_connection_try_again);
        tvNoResult.setOnClickListener(retryClickListener);
    }

    private void showConnectionErrorMore() {
        tvNoResultLM.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(retryClickListener);
        pbReceiptLM.setVisibility(View.GONE);
    }

    @Override
    public void onSocketResponse(String serverAction, RequestResult result) {
        // A failed request stops the refresh spinner and shows the error where the pending request
        // was shown; loadingMore stays set, so a retry repeats a next-page request.
        if (!result.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            if (!loadingMore)
                showConnectionError();
            else
                showConnectionErrorMore();
            return;
        }
        switch (serverAction) {
            case "listTicketsByUserAndStatus":
                Object response = result.getModel();
                handleReceiptsResponse(response);
                break;
        }
    }

    private void handleReceiptsResponse(Object response) {
        swipe_refresh_list.setRefreshing(false);
        // The model must be a JSONObject with a returnCode string and a response array; a missing
        // key throws JSONException, which is only logged and leaves the progress views as they
        // were.
        JSONObject jsonObject = (JSONObject) response;
        try {
            String returnCode = jsonObject.getString("returnCode");
            if ("200".equals(returnCode)) {
                JSONArray jsonArray = jsonObject.getJSONArray("response");
                pbReceipt.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
                if (jsonArray != null && jsonArray.length() > 0) {
                    tvNoResult.setVisibility(View.GONE);
                    // The array text is joined to receiptsJson below by dropping the saved text's
                    // closing bracket and the new text's opening one, e.g. "[a,b]" and "[c]"
                    // become "[a,b,c]".
                    String json  = jsonArray.toString();
                    List<TripFare> items = new Gson().fromJson(json, new TypeToken<List<TripFare>>() {
                    }.getType());
                    appendReceipts(items);
                    // Merge the new JSON array into the saved one
                    if (receiptsJson != null)
                        receiptsJson = receiptsJson.substring(0, receiptsJson.length() - 1) + "," + json.substring(1, json.length());
                    else
                        receiptsJson = json;
                } else {
                    // An empty page ends the list. The empty message shows only if nothing was
                    // loaded at all, and clearing loadingMore hides the footer; startIndex stays
                    // advanced, so the count check in onScroll no longer matches.
                    if (adapter == null || adapter.isEmpty()) {
                        tvNoResult.setVisibility(View.VISIBLE);
                        tvNoResult.setText(R.string.list_empty);
                    }
                    loadingMore = false;
                    pbReceiptLM.setVisibility(View.GONE);
                }
            } else {
                // A non-200 code is treated like a failed request.
                if (!loadingMore)
                    showConnectionError();
                else
                    showConnectionErrorMore();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a first page (loadingMore false) the adapter is set on the list again; a next page is
     * only added. Clearing loadingMore here reopens paging in onScroll. Exceptions are logged and
     * the page is skipped.
     */
    private void appendReceipts(List<TripFare> items) {
        try {
            adapter.addAll(items);
            if (!loadingMore)
                lvReceipts.setAdapter(adapter);
            loadingMore = false;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ReceiptDetailActivity for the tapped row with the TripFare as the "receipt" extra;
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of it in the task.
     */
    public void OnItemClick(int pos) {
        TripFare item = adapter.getItem(pos);
        Intent i = new Intent(getActivity(), ReceiptDetailActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("receipt", item);
        startActivity(i);
    }
}
