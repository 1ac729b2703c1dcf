package com.mivitra.taxidriver.client.feature.location;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Address search, started for a result with the "searchType" extra. It shows a
 * SearchLocationFragment (its view is built in code, as no layout for this screen exists); the
 * chosen place comes back in "searchResult" (a SearchResultResponse) with "searchType" echoed.
 */
public class SearchLocationActivity extends AppCompatActivity {

    /**
     * What the found place will be: the booking's destination or an extra destination.
     */
    public enum SearchType {
        drop, extra
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SearchLocationFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
