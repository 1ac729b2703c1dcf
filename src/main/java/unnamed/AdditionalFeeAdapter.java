/*
 * Shows additional services as platform two-line rows, the name above the fee formatted for the
 * currency given through setCurrencyISO; getFeeText is shared with the check-box subclass.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists a booking's additional services, each with its name and its fee in the booking's
 * currency. Rows use the platform two-line list item.
 */
public class AdditionalFeeAdapter extends ArrayAdapter<AdditionalFee> {
    private String currencyISO;

    public AdditionalFeeAdapter(Context context) {
        super(context, 0);
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
        // Redraws the rows already shown, so their fees switch to the new currency.
        notifyDataSetChanged();
    }

    protected String getFeeText(AdditionalFee additionalFee) {
        return CurrencyNumberUtils.roundNumber(currencyISO, additionalFee.getFee());
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is rebound in place; a new one is inflated only when the list has none to
        // give.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AdditionalFee additionalFee = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(additionalFee.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(getFeeText(additionalFee));
        return view;
    }
}
