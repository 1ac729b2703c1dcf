/*
 * Spinner adapter that shows plain strings from a fixed array in the caller's layout, for both the
 * closed spinner and the drop-down. Each view method inflates the layout only when no recycled
 * view is offered. It caches the spinnerTextCab text view in a StringItemHolder tag and writes the
 * string at the row position.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

public class StringSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    private Activity activity;
    private int layoutResId;
    /**
     * The constructor's array, read by index in both view methods instead of through getItem, so
     * positions must stay within its length.
     */
    private String[] items;

    /**
     * ArrayAdapter is built over this same array, which sets the row count the spinner asks for.
     */
    public StringSpinnerAdapter(Activity activity, int layoutResId, String[] objects) {
        super(activity, layoutResId, objects);

        this.activity = activity;
        this.items = objects;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        StringItemHolder holder;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            holder = new StringItemHolder();
            view = inflater.inflate(layoutResId, parent, false);
            holder.label = view.findViewById(R.id.spinnerTextCab);

            view.setTag(holder);

        } else {
            holder = (StringItemHolder) view.getTag();
        }
        String name = items[position];
        holder.label.setText(name);

        return view;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        StringItemHolder holder;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            holder = new StringItemHolder();
            view = inflater.inflate(layoutResId, parent, false);
            holder.label = view.findViewById(R.id.spinnerTextCab);

            view.setTag(holder);

        } else {
            holder = (StringItemHolder) view.getTag();
        }

        String name = items[position];
        holder.label.setText(name);

        return view;
    }

    /**
     * Tag object so recycled rows skip findViewById.
     */
    public class StringItemHolder {
        TextView label;
    }
}
