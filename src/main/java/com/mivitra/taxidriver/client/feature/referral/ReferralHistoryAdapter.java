/*
 * Fills platform two-line rows with referral history items. ArrayAdapter inflates the row and puts
 * the item's toString in the first line; getView then overwrites that line with the name, or the
 * phone when the name is empty, and the second line with the sign-up date formatted by
 * DateFormatter.formatDateYY.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import unnamed.DateFormatter;
import unnamed.ReferralHistoryResponse;

/**
 * Referred passengers, two lines each: the name (the phone number when there is no name) and the
 * day they signed up.
 */
class ReferralHistoryAdapter extends ArrayAdapter<ReferralHistoryResponse.Item> {

    ReferralHistoryAdapter(Context context) {
        // The parent's getView inflates this two-line layout and sets text1, so rows need no
        // inflating here.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ReferralHistoryResponse.Item item = getItem(position);
        if (item != null) {
            TextView name = view.findViewById(android.R.id.text1);
            TextView date = view.findViewById(android.R.id.text2);
            name.setText(TextUtils.isEmpty(item.getName()) ? item.getPhone() : item.getName());
            // An empty or null date leaves the line blank instead of calling the formatter.
            date.setText(TextUtils.isEmpty(item.getCreatedDate()) ? "" : DateFormatter.formatDateYY(item.getCreatedDate()));
        }
        return view;
    }
}
