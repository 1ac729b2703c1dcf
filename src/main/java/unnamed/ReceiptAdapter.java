/*
 * getView reuses the recycled row or inflates the platform two-line item. It then writes text1 and
 * text2 from the receipt at that position.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

/**
 * Lists closed receipts: the booking id with the total in the receipt's currency, then when the
 * trip was completed and where it started. Rows use the platform two-line list item.
 */
public class ReceiptAdapter extends ArrayAdapter<TripFare> {

    public ReceiptAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TripFare receipt = getItem(position);
        Context context = getContext();
        ((TextView) view.findViewById(android.R.id.text1)).setText(context.getString(R.string.bookID) + " "
                + receipt.getBookId() + "   " + CurrencyNumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));

        // Stays empty when the receipt has no completion time, and then line two is only the
        // pickup address.
        String completed = "";
        if (!TextUtils.isEmpty(receipt.getCompletedTime())) {
            // The time is formatted in the destination's time zone when one is stored, and
            // otherwise through the overload without a zone.
            completed = TextUtils.isEmpty(receipt.getTimeZoneDestination())
                    ? DateFormatter.formatDate(receipt.getCompletedTime(), context)
                    : DateFormatter.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), context);
        }
        // A null pickup becomes empty, so line two never shows "null"; with both values it reads
        // the time, a line break, then the pickup.
        String pickup = receipt.getPickup() != null ? receipt.getPickup() : "";
        ((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(completed) ? pickup : completed + "\n" + pickup);
        return view;
    }
}
