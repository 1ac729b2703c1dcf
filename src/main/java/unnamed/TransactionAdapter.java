/*
 * Fills transaction rows with a formatted date, a type-dependent description, an amount coloured
 * by its sign, and a type label. Types 0, 1 and 2 each have their own description and label; any
 * other type shows blank text for both.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

/**
 * Adapter for ListView of transaction list
 */

public class TransactionAdapter extends ArrayAdapter<Transaction> {
    /**
     * Reassigned on every getView call and read only by getDescription, so it always holds the row
     * bound most recently.
     */
    Transaction currentItem;
    private Context context;

    public TransactionAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final View rowView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // The context must be an Activity, since it is cast to get its layout inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            rowView = inflater.inflate(R.layout.transaction_item, parent, false);
            holder.dateView = (TextView) rowView.findViewById(R.id.tvDate);
            holder.descriptionView = (TextView) rowView.findViewById(R.id.tvDescription);
            holder.amountView = (TextView) rowView.findViewById(R.id.tvAmount);
            holder.statusView = (TextView) rowView.findViewById(R.id.tvStatus);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        //get Transaction
        final Transaction item = getItem(position);
        // This must be set before getDescription below runs, because that method reads the reason
        // from this field rather than from a parameter.
        currentItem = item;
        assert item != null;
        holder.dateView.setText(DateFormatter.formatDate(item.getDateAndTime(), context));
        holder.descriptionView.setText(getDescription(item.getType()));
        // Amounts below zero are shown in red, and zero or positive amounts in green. Both
        // branches format the value through CurrencyNumberUtils.roundNumber with the item's
        // currency.
        if (item.getAmount() < 0) {
            holder.amountView.setText(CurrencyNumberUtils.roundNumber(item.getCurrency(), item.getAmount()));
            holder.amountView.setTextColor(Color.RED);
        } else {
            holder.amountView.setText(CurrencyNumberUtils.roundNumber(item.getCurrency(), item.getAmount()));
            holder.amountView.setTextColor(Color.GREEN);
        }
        int typeResId = getTypeResId(item.getType());
        // getTypeResId returns 0 for unknown types, and that maps to empty text rather than
        // getString(0), which would throw Resources.NotFoundException.
        holder.statusView.setText(typeResId != 0 ? context.getString(typeResId) : "");
        return rowView;
    }

    class ViewHolder {
        private TextView dateView;
        private TextView descriptionView;
        private TextView amountView;
        private TextView statusView;
    }

    /**
     * Example: type 2 with reason ABC123 gives the bookID string, a space, then ABC123; type 1
     * shows the reason alone.
     */
    private String getDescription(int i) {
        switch (i) {
            case 0:
                return context.getString(R.string.credit_card) + " " + currentItem.getReason();
            case 1:
                return currentItem.getReason();
            case 2:
                return context.getString(R.string.bookID) + " " + currentItem.getReason();
            default:
                return "";
        }
    }

    private int getTypeResId(int type) {
        switch (type) {
            case 0:
                return R.string.top_up;
            case 1:
                return R.string.edit_balance;
            case 2:
                return R.string.book_deduction;
            default:
                return 0;
        }
    }


}
