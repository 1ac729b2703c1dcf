package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a section header row before each run of items with the same
 * section (getSection). SectionListView floats getTransparentSectionView over the top of the list;
 * makeSectionInvisibleIfFirstInList keeps it showing the section of the first visible row, hidden
 * while that row is a header itself. Clicks on item rows reach the listener with the wrapped
 * adapter's position. Rows are worked out again on notifyDataSetChanged, so call it after changing
 * the wrapped adapter.
 */
public abstract class TransparentSectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final LayoutInflater inflater;
    private final ListAdapter linkedAdapter;
    /**
     * One entry per row: the wrapped adapter's position, or -1 for a header row.
     */
    private final List<Integer> rowToItem = new ArrayList<>();
    /**
     * The section of each row (a header row's own section).
     */
    private final List<String> rowSections = new ArrayList<>();
    private TextView transparentSectionView;
    private AdapterView.OnItemClickListener linkedListener;

    protected TransparentSectionAdapter(LayoutInflater inflater, ListAdapter linkedAdapter) {
        this.inflater = inflater;
        this.linkedAdapter = linkedAdapter;
        updateRows();
    }

    /**
     * The section an item of the wrapped adapter belongs to.
     */
    protected abstract String getSection(Object item);

    protected LayoutInflater getInflater() {
        return inflater;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        linkedListener = listener;
    }

    private void updateRows() {
        rowToItem.clear();
        rowSections.clear();
        String previous = null;
        for (int i = 0; i < linkedAdapter.getCount(); i++) {
            String section = getSection(linkedAdapter.getItem(i));
            if (i == 0 || !equal(section, previous)) {
                rowToItem.add(-1);
                rowSections.add(section);
                previous = section;
            }
            rowToItem.add(i);
            rowSections.add(section);
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public void notifyDataSetChanged() {
        updateRows();
        super.notifyDataSetChanged();
    }

    private boolean isHeader(int position) {
        return rowToItem.get(position) < 0;
    }

    @Override
    public int getCount() {
        return rowToItem.size();
    }

    @Override
    public Object getItem(int position) {
        return isHeader(position) ? rowSections.get(position) : linkedAdapter.getItem(rowToItem.get(position));
    }

    @Override
    public long getItemId(int position) {
        return isHeader(position) ? -1 - position : linkedAdapter.getItemId(rowToItem.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return linkedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return linkedAdapter.getViewTypeCount();
        }
        return linkedAdapter.getItemViewType(rowToItem.get(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position) && linkedAdapter.isEnabled(rowToItem.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : newSectionView();
            header.setText(rowSections.get(position));
            return header;
        }
        return linkedAdapter.getView(rowToItem.get(position), convertView, parent);
    }

    private TextView newSectionView() {
        TextView view = new TextView(inflater.getContext());
        int pad = Math.round(8 * inflater.getContext().getResources().getDisplayMetrics().density);
        view.setPadding(2 * pad, pad / 2, 2 * pad, pad / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTypeface(null, Typeface.BOLD);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(0xffe0e0e0);
        return view;
    }

    /**
     * The header that floats over the top of the list; made on first use.
     */
    public View getTransparentSectionView() {
        if (transparentSectionView == null) {
            transparentSectionView = newSectionView();
            if (!rowSections.isEmpty()) {
                transparentSectionView.setText(rowSections.get(0));
            }
        }
        return transparentSectionView;
    }

    /**
     * Shows the section of the first visible row in the floating header, and hides the header
     * while that row is a section header row.
     */
    public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
        if (transparentSectionView == null || firstVisibleItem < 0 || firstVisibleItem >= getCount()) {
            return;
        }
        transparentSectionView.setText(rowSections.get(firstVisibleItem));
        transparentSectionView.setVisibility(isHeader(firstVisibleItem) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (linkedListener != null && position < getCount() && !isHeader(position)) {
            linkedListener.onItemClick(parent, view, rowToItem.get(position), id);
        }
    }
}
