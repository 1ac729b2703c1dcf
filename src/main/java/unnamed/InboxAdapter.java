package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox rows: the row layout is a TextView showing the message as plain text, bold while unread.
 * The filter keeps messages with a word starting with the query; the rows it shows lose a message
 * that is removed (ArrayAdapter's own filter would drop it only from the full list).
 */
public class InboxAdapter extends ArrayAdapter<Inbox> {

    /** The messages a search shows, or null while no search narrows the list. */
    private List<Inbox> shown;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            FilterResults results = new FilterResults();
            String prefix = query == null ? "" : query.toString().toLowerCase();
            if (prefix.isEmpty()) return results;
            List<Inbox> found = new ArrayList<>();
            for (int i = 0; i < InboxAdapter.super.getCount(); i++) {
                Inbox inbox = InboxAdapter.super.getItem(i);
                String text = String.valueOf(inbox).toLowerCase();
                if (text.startsWith(prefix) || text.contains(" " + prefix)) found.add(inbox);
            }
            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence query, FilterResults results) {
            shown = (List<Inbox>) results.values;
            notifyDataSetChanged();
        }
    };

    public InboxAdapter(Context context, int resource, List<Inbox> items) {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getCount() {
        return shown != null ? shown.size() : super.getCount();
    }

    @Override
    public Inbox getItem(int position) {
        return shown != null ? shown.get(position) : super.getItem(position);
    }

    @Override
    public int getPosition(Inbox item) {
        return shown != null ? shown.indexOf(item) : super.getPosition(item);
    }

    @Override
    public void remove(Inbox object) {
        if (shown != null) shown.remove(object);
        super.remove(object);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Inbox inbox = getItem(position);
        if (view instanceof TextView && inbox != null) {
            ((TextView) view).setTypeface(null, inbox.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        }
        return view;
    }
}
