package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists the additional services of a closed receipt, each with its name and its fee in the
 * receipt's currency. Rows use the platform two-line list item.
 */
public class ServiceFeeAdapter extends ArrayAdapter<AdditionalService> {
    private String currencyISO;

    public ServiceFeeAdapter(Context context) {
        super(context, 0);
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AdditionalService service = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(service.getName());
        ((TextView) view.findViewById(android.R.id.text2))
                .setText(CurrencyNumberUtils.roundNumber(currencyISO, service.getFee()));
        return view;
    }
}
