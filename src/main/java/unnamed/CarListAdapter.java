/*
 * Keeps every vehicle in allVehicles while the adapter itself holds only those the current filter
 * shows, so selection lookups go through the full list and a hidden vehicle stays selected.
 * Vehicles arrive through addAll, which feeds both lists. Taps in getView call
 * setSelectedVehicleId, which stores the id and redraws so the radio marks move. Each filter pass
 * rebuilds the shown rows from allVehicles.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The driver's vehicles, one row each with a radio mark on the selected one; tapping a row selects
 * it. The filter keeps the vehicles whose "id-plate" text (Vehicle.getPlateNumberForSearch)
 * contains the query, ignoring case; the selection survives filtering.
 */
public class CarListAdapter extends ArrayAdapter<Vehicle> {
    /**
     * Full list, filled only by addAll; filtering never shrinks it, and every filter pass starts
     * from it.
     */
    private final List<Vehicle> allVehicles = new ArrayList<>();
    private String selectedVehicleId;
    private Filter filter;

    public CarListAdapter(Activity activity) {
        super(activity, android.R.layout.simple_list_item_single_choice);
    }

    @Override
    public void addAll(@NonNull Collection<? extends Vehicle> vehicles) {
        allVehicles.addAll(vehicles);
        super.addAll(vehicles);
    }

    public void setSelectedVehicleId(String vehicleId) {
        selectedVehicleId = vehicleId;
        notifyDataSetChanged();
    }

    /**
     * Null when no listed vehicle has the selected id.
     */
    public Vehicle getSelectedVehicle() {
        for (Vehicle vehicle : allVehicles) {
            // A vehicle without an id never matches, so a null selectedVehicleId selects nothing.
            if (vehicle.get_id() != null && vehicle.get_id().equals(selectedVehicleId)) {
                return vehicle;
            }
        }
        return null;
    }

    /**
     * Row of the selected vehicle among those shown, 0 when it is not shown.
     */
    public int getSelectedPosition() {
        Vehicle selected = getSelectedVehicle();
        // getPosition gives -1 when the vehicle is filtered out, and the clamp turns that into row
        // 0.
        return selected != null ? Math.max(0, getPosition(selected)) : 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base row of simple_list_item_single_choice is a CheckedTextView; its text is then
        // replaced by the id-plate text.
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        final Vehicle vehicle = getItem(position);
        if (vehicle != null) {
            view.setText(vehicle.getPlateNumberForSearch());
            view.setChecked(vehicle.get_id() != null && vehicle.get_id().equals(selectedVehicleId));
            // The listener is set again on each redraw for the row's current vehicle, so a
            // recycled view never selects the vehicle it showed before.
            view.setOnClickListener(v -> setSelectedVehicleId(vehicle.get_id()));
        }
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Example: the query " AB " becomes "ab" and keeps "12-AB123"; a null or blank
                    // query keeps every vehicle.
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    List<Vehicle> matches = new ArrayList<>();
                    // Iterates a copy, since a Filter runs this off the UI thread while addAll may
                    // still change the list.
                    for (Vehicle vehicle : new ArrayList<>(allVehicles)) {
                        String text = vehicle.getPlateNumberForSearch();
                        if (query.isEmpty() || (text != null && text.toLowerCase(Locale.getDefault()).contains(query))) {
                            matches.add(vehicle);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Turns off per-call notifying so that clear and addAll don't each redraw; the
                    // one notifyDataSetChanged below does it.
                    setNotifyOnChange(false);
                    // Calls the base methods directly, because the overridden addAll would also
                    // append to allVehicles and duplicate it.
                    CarListAdapter.super.clear();
                    CarListAdapter.super.addAll((List<Vehicle>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
