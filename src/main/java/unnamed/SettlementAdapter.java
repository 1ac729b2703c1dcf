/*
 * Shows each Settlement as a row with settled date, a two-line date range and the paid amount.
 * getView inflates item_settlement only for new rows and caches three text views in a
 * SettlementItemHolder tag. Dates are formatted with DateFormatter, and the amount with the
 * currency fixed at construction.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

import java.util.List;

public class SettlementAdapter extends ArrayAdapter<Settlement> {
    private Context context;
    private String currencyIso;

    /**
     * One currency ISO is kept for the whole list, so every row's amount uses it regardless of the
     * settlement. Context must be an Activity for the inflater cast.
     */
    public SettlementAdapter(Context context, List<Settlement> tripList, String currency) {
        super(context, 0, tripList);
        this.context = context;
        this.currencyIso = currency;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        SettlementItemHolder holder;
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.item_settlement, parent, false);
            holder = new SettlementItemHolder();
            holder.settledDate = view.findViewById(R.id.tvSettleDate);
            holder.dateRange = view.findViewById(R.id.tvDateRange);
            holder.totalAmount = view.findViewById(R.id.tvTotalSettleAmount);

            view.setTag(holder);
        } else {
            holder = (SettlementItemHolder) view.getTag();
        }

        Settlement item = getItem(position);
        if (item != null) {
            // Empty or null dates are left blank instead of being passed to the formatter.
            String date = "";
            if (!TextUtils.isEmpty(item.getSettledDate()))
                date = DateFormatter.formatDateSettlement(item.getSettledDate(), context);

            String range = "";
            if (!TextUtils.isEmpty(item.getRangeFrom()))
                range = DateFormatter.formatDateSettlement(item.getRangeFrom(), context);
            // The line break is always added, so with both ends missing the range is just a
            // newline. With only rangeTo set, it shows on the second line.
            range += "\n";
            if (!TextUtils.isEmpty(item.getRangeTo()))
                range += DateFormatter.formatDateSettlement(item.getRangeTo(), context);

            double totalAmount = item.getPaidAmount();

            holder.settledDate.setText(date);
            holder.dateRange.setText(range);
            holder.totalAmount.setText(CurrencyNumberUtils.roundNumber(currencyIso, totalAmount));
        }

        return view;
    }

    class SettlementItemHolder {
        TextView settledDate, dateRange, totalAmount;

        private SettlementItemHolder() {}
    }
}
