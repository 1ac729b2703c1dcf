package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Queue rows for the single-choice queue dialog: each queue's name with a radio mark on the
 * selected one (the first until setSelectedIndex).
 */
public class QueueAdapter extends ArrayAdapter<QueueItem> {
    private int selectedIndex = 0;

    public QueueAdapter(Activity activity, List<QueueItem> queues) {
        super(activity, android.R.layout.simple_list_item_single_choice, queues);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(position == selectedIndex);
        }
        return view;
    }
}
