/*
 * Shows each CurrencyInfo.Zone by its zone name, both in the closed spinner and in its drop-down
 * list. Both views inflate the layout passed to the constructor, which must contain a TextView
 * with id spinnerTextCab. Rows are recycled through a ViewHolder kept in the view's tag.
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

public class ZoneSpinnerAdapter extends ArrayAdapter<CurrencyInfo.Zone> implements SpinnerAdapter {
    private Activity activity;
    /**
     * This single layout is used for both getView and getDropDownView rows, and it is also handed
     * to the ArrayAdapter constructor.
     */
    private int layoutResId;

    public ZoneSpinnerAdapter(Activity activity, int layoutId) {
        super(activity, layoutId);
        this.activity = activity;
        this.layoutResId = layoutId;
    }

    /**
     * View Holder Design Pattern
     */
    public class ViewHolder {
        TextView zoneText;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        final View rowView;
        ViewHolder holder;

        // Inflation and the view lookup happen only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();

            rowView = inflater.inflate(layoutResId, parent, false);
            holder.zoneText = (TextView) rowView.findViewById(R.id.spinnerTextCab);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        CurrencyInfo.Zone item = getItem(position);
        assert item != null;
        String text = item.getZoneName();

        holder.zoneText.setText(text);

        return rowView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final View rowView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();

            rowView = inflater.inflate(layoutResId, parent, false);
            holder.zoneText = (TextView) rowView.findViewById(R.id.spinnerTextCab);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // The binding is the same as in getDropDownView, so closed and open spinner rows show
        // identical text for the same zone.
        CurrencyInfo.Zone item = getItem(position);
        assert item != null;
        String text = item.getZoneName();

        holder.zoneText.setText(text);

        return rowView;
    }

}
