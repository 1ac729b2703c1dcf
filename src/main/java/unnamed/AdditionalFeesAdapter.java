package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of a receipt as a list of check boxes: ticking a row marks that service active.
 * The rows keep the services' own objects, so the flags the driver sets are on the list that
 * getSelectedServices returns.
 */
public class AdditionalFeesAdapter extends AdditionalFeeAdapter {

    public AdditionalFeesAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CheckBox checkBox = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(getContext());
        final AdditionalFee additionalFee = getItem(position);
        // The listener is cleared first so that binding a recycled row does not change the flag of
        // the service it showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(additionalFee.getName() + " (" + getFeeText(additionalFee) + ")");
        checkBox.setChecked(additionalFee.isActive());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> additionalFee.setActive(isChecked));
        return checkBox;
    }

    /**
     * All services of the list, each with the active flag as the driver left it.
     */
    public List<AdditionalFee> getSelectedServices() {
        List<AdditionalFee> services = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            services.add(getItem(i));
        }
        return services;
    }

    /**
     * Sum of the fees of the ticked services.
     */
    public double getSelectedTotal() {
        double total = 0;
        for (int i = 0; i < getCount(); i++) {
            AdditionalFee additionalFee = getItem(i);
            if (additionalFee.isActive()) {
                total += additionalFee.getFee();
            }
        }
        return total;
    }
}
