/*
 * Shows a search field over a list of places. The search key sends any non-blank text to
 * MapApiClient.geoCoding, and each reply replaces the list with the one place it carries. The
 * client is built lazily from DeviceDb, LocalDataStore and ConfigManager settings and cached in
 * mapClient until an auth error or onDestroy. Tapping a row sets RESULT_OK on the host activity
 * with the place as a SearchResultResponse and the activity's own "searchType" extra, then
 * finishes it.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.yepdrive.driver.R;

import unnamed.ApiResponse;
import unnamed.ConfigManager;
import unnamed.DeviceDb;
import unnamed.LocalDataStore;
import unnamed.MapApiCallback;
import unnamed.MapApiClient;
import unnamed.PlaceAddress;
import unnamed.SearchResultResponse;

/**
 * The address search of SearchLocationActivity, built in code: a search field and the places the
 * map server finds for it (MapApiClient.geoCoding with the typed text). Tapping a place returns it
 * to the caller.
 */
public class SearchLocationFragment extends Fragment {
    /**
     * Built on the first search and reused after that; set back to null on an auth error so the
     * next search rebuilds it.
     */
    private MapApiClient mapClient;
    /**
     * Holds at most one place at a time, as each reply clears it first.
     */
    private ArrayAdapter<PlaceAddress> results;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(inflater.getContext());
        query.setSingleLine(true);
        query.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setHint(android.R.string.search_go);
        query.setOnEditorActionListener(this::onSearchAction);
        root.addView(query, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // simple_list_item_1 is a bare TextView, so the row super.getView returns can be cast; its
        // toString text is then replaced by the address.
        results = new ArrayAdapter<PlaceAddress>(inflater.getContext(), android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                PlaceAddress place = getItem(position);
                view.setText(place != null ? place.getAddress() : "");
                return view;
            }
        };
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(results);
        list.setOnItemClickListener((parent, view, position, id) -> returnPlace(results.getItem(position)));
        // Height 0 with weight 1 lets the list take all the height the field leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /**
     * The keyboard's search key, or Enter, searches for the field's text.
     */
    private boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
        // Enter counts only on key down, so one press searches once and not again on its key up.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            search(view.getText().toString());
            return true;
        }
        return false;
    }

    private void search(String text) {
        // Blank or space-only text sends nothing; other text is sent as typed, untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        getMapClient().geoCoding(text, new MapApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                PlaceAddress place = ((SearchResultResponse) response).getSearchDetail();
                // Each reply replaces the previous results; a reply without a place leaves the
                // list empty.
                results.clear();
                if (place != null) {
                    results.add(place);
                }
            }

            @Override
            public void onFailure(String errorCode) {
                // The toast ends with the server's error code, after the server-unavailable text.
                showError(getString(R.string.server_unavailable) + " Error Code: " + errorCode);
            }

            @Override
            public void onAuthError() {
                // The next search builds a client with the map token as stored then.
                mapClient = null;
                showError(getString(R.string.error_connection) + " 401");
            }

            @Override
            public void onNetworkError() {
                showError(getString(R.string.error_connection));
            }
        });
    }

    private void showError(String message) {
        // Replies can arrive after the fragment has left its activity; then no toast is shown.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private MapApiClient getMapClient() {
        if (mapClient == null) {
            Activity activity = getActivity();
            DeviceDb deviceDb = DeviceDb.getInstance(activity);
            // The fleet's Google key, or the app's own when the fleet has none.
            String googleKey = LocalDataStore.getInstance(activity).getGoogleKey();
            if (TextUtils.isEmpty(googleKey)) {
                googleKey = getString(R.string.google_key);
            }
            // The client takes the China flag, location server, fleet id, map token, package name
            // and key as they are when it is built; later changes reach it only once it is
            // rebuilt.
            mapClient = new MapApiClient(ConfigManager.getInstance(activity).isInChina(),
                    deviceDb.getServerLocation(), deviceDb.getFleetId(), deviceDb.getTokenMap(),
                    activity.getPackageName(), googleKey);
        }
        return mapClient;
    }

    private void returnPlace(PlaceAddress place) {
        Activity activity = getActivity();
        // Nothing happens once detached, or for a missing row item.
        if (activity == null || place == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("searchResult", new SearchResultResponse(place));
        // searchType is copied from the activity's own start intent, so the caller gets back what
        // it sent, or nothing if it sent none.
        data.putExtra("searchType", activity.getIntent().getSerializableExtra("searchType"));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // A client exists only if a search ran, so clean() is called only on one that a search
        // built.
        if (mapClient != null) {
            mapClient.clean();
        }
        super.onDestroy();
    }
}
