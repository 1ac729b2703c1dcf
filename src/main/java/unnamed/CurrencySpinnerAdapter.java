/*
 * Binds FleetCurrency items to the caller's spinner layout, showing only each currency's ISO text
 * in both the closed spinner and the drop-down. Each view method inflates the layout through the
 * activity's inflater when no recycled view exists. It stores the text view in a
 * CurrencyItemHolder tag and rebinds the item's ISO on every call.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

/**
 * Spinner adapter showing each FleetCurrency by its ISO text; it starts empty, so items must be added
 * with add() or addAll() before anything is shown.
 */
public class CurrencySpinnerAdapter extends ArrayAdapter<FleetCurrency> implements SpinnerAdapter {
    private Activity activity;
    private int layoutResId;

    /**
     * The layout must contain a TextView with id spinnerTextCab, since both view methods look it
     * up there.
     */
    public CurrencySpinnerAdapter(Activity activity, int layoutResId) {
        super(activity, layoutResId);

        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        CurrencyItemHolder holder;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            holder = new CurrencyItemHolder();
            view = inflater.inflate(layoutResId, parent, false);
            holder.isoText = view.findViewById(R.id.spinnerTextCab);

            view.setTag(holder);

        } else {
            holder = (CurrencyItemHolder) view.getTag();
        }
        FleetCurrency currency = getItem(position);
        // getItem is not null-checked, so every item added must be non-null.
        String iso = currency.getIso();
        holder.isoText.setText(iso);

        return view;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        CurrencyItemHolder holder;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            holder = new CurrencyItemHolder();
            view = inflater.inflate(layoutResId, parent, false);
            holder.isoText = view.findViewById(R.id.spinnerTextCab);

            view.setTag(holder);

        } else {
            holder = (CurrencyItemHolder) view.getTag();
        }

        // Same binding as the drop-down: the closed spinner shows the selected item's ISO.
        FleetCurrency currency = getItem(position);
        String iso = currency.getIso();
        holder.isoText.setText(iso);

        return view;
    }

    /**
     * Tag object caching the ISO TextView, so recycled views skip findViewById.
     */
    public class CurrencyItemHolder {
        TextView isoText;
    }
}
