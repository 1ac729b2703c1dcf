package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * Country names for the card form's auto-complete field; typing filters the list.
 */
public class CountryAdapter extends ArrayAdapter<String> {

    public CountryAdapter(Activity activity) {
        super(activity, android.R.layout.simple_dropdown_item_1line);
    }
}
