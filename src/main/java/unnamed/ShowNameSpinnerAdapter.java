/*
 * Spinner adapter that shows each FleetShowInfo by its show name in the caller's layout. It
 * inflates the layout only for new rows and caches the spinnerTextCab text view in a
 * ShowNameItemHolder tag.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

import java.util.List;

public class ShowNameSpinnerAdapter extends ArrayAdapter<FleetShowInfo> {
    private final Context context;
    private int layoutResId;

    /**
     * Only getView is overridden, so passing layoutResId to super makes ArrayAdapter's default
     * drop-down view use that layout too. That default fills text from each item's toString()
     * rather than getShowName().
     */
    public ShowNameSpinnerAdapter(@NonNull Context context, int layoutResId, List<FleetShowInfo> objects) {
        super(context, layoutResId, objects);

        this.context = context;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ShowNameItemHolder holder;

        if (view == null) {
            holder = new ShowNameItemHolder();
            view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder.label = view.findViewById(R.id.spinnerTextCab);
            view.setTag(holder);
        } else {
            holder = (ShowNameItemHolder) view.getTag();
        }

        FleetShowInfo item = getItem(position);
        // A null item stops at the assert when assertions are on, otherwise at getShowName.
        assert item != null;
        holder.label.setText(item.getShowName());

        return view;
    }

    class ShowNameItemHolder {
        TextView label;
    }
}
