package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Inbox rows: the row layout is a TextView showing the message as plain text, bold while unread.
 * The filter (ArrayAdapter's) keeps messages with a word starting with the query.
 */
public class InboxAdapter extends ArrayAdapter<Inbox> {

    public InboxAdapter(Context context, int resource, List<Inbox> items) {
        super(context, resource, items);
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
