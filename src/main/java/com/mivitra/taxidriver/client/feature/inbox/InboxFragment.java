/*
 * Shows a driver's inbox as a paged, searchable list fed by socket requests, and switches to a
 * WebView to show one message's HTML content. Pages are requested through loadInbox and arrive in
 * onSocketResponse and handleListResponse, which either replace the adapter or append to it
 * depending on loadingMore. Each page's JSON is also joined into cachedData so onSaveInstanceState
 * can rebuild the list without a new request. Reading or deleting a message updates the adapter,
 * the stored unread count, an InboxCountChangedEvent on the bus and the cached JSON together. When
 * the arguments carry a "NewInbox" message, it opens at once and the list is only fetched after
 * the user goes back.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.DialogHelper;
import unnamed.InboxAdapter;
import unnamed.InboxCountChangedEvent;
import unnamed.Inbox;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.ActionHolder;
import unnamed.SocketRequest;
import unnamed.LocalDataStore;

public class InboxFragment extends BaseFragment
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener {

    /**
     * Hidden while the multi-select action mode is active and shown again when that mode ends.
     */
    @Inject
    ActionBar actionBar;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.lvInbox)
    ListView mListViewInbox;
    @BindView(R.id.tvContent)
    WebView mWebView;

    /**
     * JSON array text of every page loaded so far, kept in step with reads and deletes by
     * updateCachedData; null until the first page arrives and again after a pull-to-refresh.
     */
    private String cachedData;
    private InboxAdapter inboxAdapter;
    /**
     * Message handed in through the arguments; while non-null no list has been fetched yet, so
     * returning to the list calls loadInbox and then clears it.
     */
    private Inbox newInbox;
    /**
     * True while a next-page request started by onScroll is pending; it makes handleListResponse
     * append rather than replace the adapter and keeps onScroll from sending a second request.
     */
    private boolean loadingMore;
    /**
     * offset is the start index of the last requested page; it grows by pageSize on each scroll
     * load, moves back when that load fails and drops by the number of deleted items.
     */
    private int offset = 0, pageSize = 20;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Items checked in action mode, keyed by list position; null outside action mode.
     */
    private SparseArray<Inbox> selectedItems;

    @Override
    public int getLayoutResId() {
        return R.layout.inbox_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.menu_inbox);
        mListViewInbox.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewInbox.setMultiChoiceModeListener(this);
        mListViewInbox.setOnScrollListener(this);
        // The fragment needs an arguments bundle here, since getArguments() is dereferenced before
        // the try block.
        newInbox = (Inbox) getArguments().getSerializable("NewInbox");

        try {
            // Three start paths: a passed message is shown and marked read on the server, saved
            // state holding cached JSON rebuilds the list without a request, and otherwise the
            // first page is fetched.
            if (newInbox != null) {
                setTitleRes(R.string.inbox_details);
                swipe_refresh_list.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setDefaultTextEncodingName("utf-8");
                mWebView.loadDataWithBaseURL(null, newInbox.getContent(), "text/html", "utf-8", null);
                markAsRead(newInbox);
                bus.post(new ActionHolder(0));
                JSONObject jsonObject = RequestJsonBuilder.getJSONReadInbox(newInbox.get_id(),
                                                        LocalDataStore.getInstance(getActivity()).getUserId());
                sendRequest(new SocketRequest(jsonObject, "readInbox", this));
            } else if (savedInstanceState != null && savedInstanceState.getString("data") != null)
            {
                cachedData = savedInstanceState.getString("data");
                // Restoring offset keeps onScroll's check, adapter count equal to offset +
                // pageSize, in line with the rebuilt list.
                offset = savedInstanceState.getInt("start");
                List<Inbox> inbox =  new Gson().fromJson(cachedData, new TypeToken<List<Inbox>>(){}.getType());
                inboxAdapter = new
                        InboxAdapter(getActivity(), R.layout.inbox_item, inbox);
                mListViewInbox.setAdapter(inboxAdapter);
                inboxAdapter.notifyDataSetChanged();
            }else
            {
                loadInbox(offset, pageSize);
            }
        } catch (Exception e) {
            // Any failure in the start paths is only printed, so the view stays in whatever state
            // was reached.
            e.printStackTrace();
        }

        // Pull-to-refresh empties the list and the cache and fetches again from the first page.
        swipe_refresh_list.setOnRefreshListener(this::reloadInbox);

        setHasOptionsMenu(true);
    }

    private void reloadInbox(){
        if (inboxAdapter != null) inboxAdapter.clear();
        offset = 0;
        // the list is fetched again from the start, so the saved copy starts over too
        cachedData = null;
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        // The fixed count of 20 matches the initial pageSize.
        loadInbox(0, 20);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("start", offset);
        // cachedData may be null when nothing has loaded yet; restoring then fetches the first page.
        savedInstanceState.putString("data", cachedData);
        super.onSaveInstanceState(savedInstanceState);
    }
    private void loadInbox(int start, int count){
        // Builds a getListInbox request from the stored fleet and user ids; the reply comes back
        // later through onSocketResponse, with this fragment passed as the callback.
        HashMap<String, String> dataUser = LocalDataStore.getInstance(getActivity()).getUserIdAndFleetId();
        JSONObject jsonData = RequestJsonBuilder.getJSONGetListInbox(
                dataUser.get("fleetId"),
                dataUser.get("userId"),
                start, count
        );
        sendRequest(new SocketRequest(jsonData, "getListInbox", this));
    }

    @OnItemClick(R.id.lvInbox)
    public void onItemClick(int position) {
        searchView.clearFocus();
        searchMenuItem.setVisible(false);
        swipe_refresh_list.setVisibility(View.GONE);
        Inbox inbox = inboxAdapter.getItem(position);
        mWebView.setVisibility(View.VISIBLE);
        setTitleRes(R.string.inbox_details);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        assert inbox != null;
        // Loading a blank page first clears the previous message before the new content renders.
        mWebView.loadUrl("about:blank");
        mWebView.loadDataWithBaseURL(null, inbox.getContent(), "text/html", "utf-8", null);
        markAsRead(inbox);
        bus.post(new ActionHolder(0));
        String userId =LocalDataStore.getInstance(getActivity()).getUserId();
        JSONObject jsObject = RequestJsonBuilder.getJSONReadInbox(inbox.get_id(), userId);
        sendRequest(new SocketRequest(jsObject, "readInbox", this));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_search, menu);

        searchMenuItem = menu.findItem(R.id.actionSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        Activity activity = getActivity();

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Search is only offered in list mode, not while a message passed in the arguments is
        // showing.
        if (newInbox == null){
            searchMenuItem.setVisible(true);
        } else searchMenuItem.setVisible(false);
    }

    /**
     * Deletes the checked items: it removes them locally, lowers the unread
     * count for each unread one, then sends a single delete request with all their ids.
     */
    private void deleteSelectedItems() {
        if (selectedItems == null) return;
        ArrayList<String> listDeleteInbox = new ArrayList<>();
        for (int i = 0, size = selectedItems.size(); i < size; i++) {
            Inbox inbox = selectedItems.valueAt(i);
            inboxAdapter.remove(inbox);
            inboxAdapter.notifyDataSetChanged();
            // Only unread items lower the stored count, because markAsRead already counted down
            // the read ones.
            if (!inbox.isRead()) {
                LocalDataStore.getInstance(getActivity()).updateInboxNumber(false);
                bus.post(new InboxCountChangedEvent());
            }
            listDeleteInbox.add(inbox.get_id());
            updateCachedData(inbox.get_id(), true);
        }
        selectedItems = null;
        // Keeps the paging check aligned: with 40 items loaded at offset 20, deleting 3 leaves 37
        // items and offset 17, so 37 still equals offset + pageSize.
        offset -= listDeleteInbox.size();
        JSONObject jObj = RequestJsonBuilder.getJSONDeleteInbox(listDeleteInbox);
        sendRequest(new SocketRequest(jObj, "deleteListInbox", this));
    }

    /**
     * Acts only on unread messages, so each message lowers the unread count once; the adapter row
     * is updated only when an adapter exists and contains the item, while the count, event and
     * cache update run either way.
     */
    private void markAsRead(Inbox inbox) {
        if (!inbox.isRead()) {
            if (inboxAdapter != null) {
                int index = inboxAdapter.getPosition(inbox);
                if (index > -1) {
                    inboxAdapter.getItem(index).setRead(true);
                    inboxAdapter.notifyDataSetChanged();
                }
            }
            LocalDataStore.getInstance(getActivity()).updateInboxNumber(false);
            bus.post(new InboxCountChangedEvent());
            updateCachedData(inbox.get_id(), false);
        }
    }

    /**
     * Reparses the cached JSON, removes or marks read every entry with the given id, and
     * serializes it again so a restored list matches what is shown; the loop runs backwards so a
     * removal does not shift entries still to be visited.
     */
    private void updateCachedData(String id, boolean deleted) {
        if (cachedData == null) return;
        List<Inbox> items = new Gson().fromJson(cachedData, new TypeToken<List<Inbox>>(){}.getType());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (id.equals(items.get(i).get_id())) {
                if (deleted) items.remove(i);
                else items.get(i).setRead(true);
            }
        }
        cachedData = new Gson().toJson(items);
    }

    @Override
    public void onSocketResponse(String action, RequestResult response) {
        // A failed reply clears loadingMore so a later scroll can ask again; a failed page
        // request also moves offset back and stops the refresh spinner.
        if (!response.isSuccess()) {
            if ("getListInbox".equals(action)) {
                swipe_refresh_list.setRefreshing(false);
                // Undoes the page step that onScroll made, e.g. offset 20 goes back to 0, so the
                // same page can be requested again.
                if (loadingMore) offset -= pageSize;
            }
            loadingMore = false;
            return;
        }
        // Only successful getListInbox replies are processed; successful readInbox and
        // deleteListInbox replies need no further work here.
        switch (action){
            case "getListInbox":
                handleListResponse(response.getModel());
                break;
        }
    }
    private void handleListResponse(Object model) {
        try {
            swipe_refresh_list.setRefreshing(false);
            JSONObject object = (JSONObject) model;
            // A page is accepted only with returnCode 200, and its items are read from the
            // "response" array.
            if (object.getInt("returnCode") == 200) {
                String elm = object.getJSONArray("response").toString();
                List<Inbox> inbox =  new Gson().fromJson(elm, new TypeToken<List<Inbox>>(){}.getType());
                if (inbox != null){
                    // The first page or a refresh replaces the adapter; a scroll load appends to
                    // the existing one.
                    if (!loadingMore){
                        inboxAdapter = new
                                InboxAdapter(getActivity(), R.layout.inbox_item, inbox);
                        mListViewInbox.setAdapter(inboxAdapter);
                    } else{
                        inboxAdapter.addAll(inbox);
                    }
                    inboxAdapter.notifyDataSetChanged();
                    loadingMore = false;
                    // Joins two JSON arrays by dropping the closing bracket of the first and the
                    // opening bracket of the second, e.g. "[a]" + "[b]" gives "[a,b]". An empty
                    // page "[]" is not joined, as it would leave a trailing comma, as in "[a,]".
                    if (cachedData == null || cachedData.equals("[]")){
                        cachedData = elm;
                    }else if (!inbox.isEmpty()) cachedData = cachedData.substring(0, cachedData.length() - 1) + ","
                                + elm.substring(1, elm.length());
                }
            }else {
                // A non-200 code undoes the page step just as a failed reply does, and shows a
                // connection error toast.
                if (loadingMore) offset -= pageSize;
                loadingMore = false;
                DialogHelper.showToast(getActivity(), R.string.error_connection, false);
            }

        } catch (Exception e) {
            // Parse errors are only printed; the refresh spinner was already stopped at the top.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // this is your adapter that will be filtered
        if (inboxAdapter != null) inboxAdapter.getFilter().filter(newText);
        // Returning false leaves the SearchView to do its default handling as well.
        return false;
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its default submit.
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The action bar is hidden while the delete menu is active; returning true starts the
        // mode.
        actionBar.hide();

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_delete, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu is left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDelete:
                deleteSelectedItems();
                // Finishing the mode runs onDestroyActionMode, which shows the action bar again.
                mode.finish();
                return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionBar.show();
        selectedItems = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Created on the first check, since the field is reset to null whenever the mode ends.
        if (selectedItems == null) {
            selectedItems = new SparseArray<>();
        }

        if (checked) {
            // Items are keyed by position, so a position that is unchecked removes exactly the
            // item it added.
            selectedItems.put(position, inboxAdapter.getItem(position));
        } else {
            selectedItems.remove(position);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView mListView, int i, int j, int k) {
        // i is the first visible row, j the visible row count and k the total. The next page is
        // requested only when the last page came back full and the last row is visible: at offset
        // 0 with 20 items and rows 12 to 19 shown (12 + 8 = 20), offset becomes 20 and items 20 to
        // 39 are requested. A short page, e.g. 15 items, stops further loads.
        if (inboxAdapter != null && inboxAdapter.getCount() == offset + pageSize
                && i + j == k) {
            if (!loadingMore) {
                offset += pageSize;
                loadingMore = true;
                loadInbox(offset, pageSize);
            }
        }
    }

    @Subscribe
    public void onToolBarNavigationEvent(ActionHolder event) {
        // Only action 1 is handled, and only while a message is showing; it returns to the list
        // with the same steps as onBack.
        if (event.getAction() == 1) {
            if (mWebView.isShown()){
                swipe_refresh_list.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mWebView.clearCache(true);
                setTitle(getString(R.string.menu_inbox));
                searchMenuItem.setVisible(true);
                // A message opened from the arguments left no list loaded, so the page at offset
                // is fetched now and newInbox is cleared to switch to normal list mode.
                if (newInbox != null){
                    loadInbox(offset, pageSize);
                    newInbox = null;
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public void onBack() {
        // Does nothing when the list is already showing.
        if (mWebView.isShown()){
            swipe_refresh_list.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            setTitle(getString(R.string.menu_inbox));
            searchMenuItem.setVisible(true);
            if (newInbox != null){
                loadInbox(offset, pageSize);
                newInbox = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a message is showing, any menu item only goes back to the list and is consumed
        // here.
        if (mWebView.isShown()){
            swipe_refresh_list.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            setTitle(getString(R.string.menu_inbox));
            searchMenuItem.setVisible(true);
            if (newInbox != null){
                loadInbox(offset, pageSize);
                newInbox = null;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isShowWebview() {
        // Reports whether the message view, rather than the list, is currently on screen.
        return mWebView.isShown();
    }
}
