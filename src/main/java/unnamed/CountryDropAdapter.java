/*
 * Country picker adapter that shows each CountryInfo as a name, a country-code string and a flag
 * image. The same item_country_drop layout serves both the closed spinner and its drop-down. Each
 * view method inflates a row only when no recycled view is offered, caches the three widgets in a
 * CountryItemHolder tag, and then rebinds the current item. The adapter starts with no items, so
 * entries must be added through ArrayAdapter's add or addAll.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.yepdrive.driver.R;

public class CountryDropAdapter extends ArrayAdapter<CountryInfo> {

    private Resources resources;
    private LayoutInflater inflater;

    /**
     * Passes 0 as the layout to ArrayAdapter because both view methods inflate their own layout.
     * Resources and the inflater are fetched once here for every row.
     */
    public CountryDropAdapter(Context context) {
        super(context,0);
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CountryItemHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_country_drop, parent, false);
            holder = new CountryItemHolder();
            holder.mNameView =
                    view.findViewById(R.id.country_name);
            holder.mCodeView =
                    view.findViewById(R.id.country_code);
            holder.imvFlag = view.findViewById(R.id.imvFlag);
            view.setTag(holder);
        }else{
            holder = ((CountryItemHolder) view.getTag());
        }

        // A null item leaves the row showing whatever the recycled view last held.
        CountryInfo country = getItem(position);
        if(country != null){
            holder.mNameView.setText(country.getName());
            holder.mCodeView.setText(country.getCountryCodeStr());
            // The flag is set as the view's background, using the drawable id that CountryInfo
            // resolves from resources.
            holder.imvFlag.setBackgroundResource(country.getResId(resources));
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CountryItemHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_country_drop, parent, false);
            holder = new CountryItemHolder();
            holder.mNameView = view.findViewById(R.id.country_name);
            holder.mCodeView =
                    view.findViewById(R.id.country_code);
            holder.imvFlag = view.findViewById(R.id.imvFlag);
            view.setTag(holder);
        }else{
            holder = ((CountryItemHolder) view.getTag());
        }

        CountryInfo country = getItem(position);
        if(country != null){
            holder.mNameView.setText(country.getName());
            holder.mCodeView.setText(country.getCountryCodeStr());
            holder.imvFlag.setBackgroundResource(country.getResId(resources));
        }

        return view;

    }

    /**
     * View cache stored as each row's tag, so findViewById runs once per inflated row.
     */
    static class CountryItemHolder {
        public TextView mNameView;
        public TextView mCodeView;
        public ImageView imvFlag;

        private CountryItemHolder() {}
    }

}
