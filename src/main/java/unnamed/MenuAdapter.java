/*
 * Supplies the rows of a drawer list from DrawerItem objects held in its own list, not in
 * ArrayAdapter's internal storage; add, getItem and getCount all work on that list. getView
 * inflates or reuses a row and fills in the icon and title. For the item whose id is 5, it also
 * shows the inbox count read from LocalDataStore. getPositionById maps an item id back to its
 * index in the list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<DrawerItem> {
    private List<DrawerItem> items;
    /**
     * Must be an Activity, because getView casts it to get a LayoutInflater.
     */
    private Context context;

    public MenuAdapter(Context context) {
        // Resource id 0 is passed because getView inflates R.layout.menu_item itself.
        super(context, 0);
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public void add(DrawerItem item) {
        // Puts the item in the private list, so ArrayAdapter's own list stays empty.
        items.add(item);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row;
        ViewHolder viewHolder ;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if(convertView == null)
        {
            viewHolder = new ViewHolder();
            LayoutInflater inflater= ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.menu_item, parent, false);
            viewHolder.title = row.findViewById(R.id.tvTitleMenu);
            viewHolder.inboxCount = row.findViewById(R.id.tvNumberInbox);
            viewHolder.icon = row.findViewById(R.id.ivIconMenu);
            row.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
            row = convertView;
        }
        DrawerItem item1 = getItem(position);
        assert item1 != null;
        viewHolder.icon.setImageResource(item1.getIcon());
        viewHolder.title.setText(item1.getTitle());
        // Only the item with id 5 can show a badge, and its count is read from the database each
        // time that row is bound.
        if (item1.getId() == 5) {
            LocalDataStore dataStore = LocalDataStore.getInstance(context);
            int number = dataStore.getInboxNumber();
            if (number > 0) {
                viewHolder.inboxCount.setVisibility(View.VISIBLE);
                viewHolder.inboxCount.setText(String.valueOf(number));
            }
            else {
                viewHolder.inboxCount.setVisibility(View.GONE);
                viewHolder.inboxCount.setText(String.valueOf(number));
            }
        }
        else {
            // A recycled row may have shown the badge before, so every other item hides it
            // explicitly.
            viewHolder.inboxCount.setVisibility(View.GONE);
        }
        return row;
    }

    public static class ViewHolder
    {
        private TextView title;
        private TextView inboxCount;
        private ImageView icon;
    }

    @Nullable
    @Override
    public DrawerItem getItem(int location) {
        return items.get(location);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Scans the list and returns the first matching index, or -1 when no item has that id; for
     * example, ids [2, 5, 7] and id 5 give 1.
     */
    public int getPositionById(int id){
        int index = 0;
        for (DrawerItem item : items) {
            if (item.getId() == id) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
