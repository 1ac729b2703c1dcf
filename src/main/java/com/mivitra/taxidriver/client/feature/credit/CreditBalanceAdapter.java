/*
 * Shows each CurrencyAmount as one text row, its value rounded and formatted by
 * CurrencyNumberUtils for the amount's currency code. Rows are inflated from the platform one-line
 * item, or reused when the list passes one back.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import unnamed.CurrencyAmount;
import unnamed.CurrencyNumberUtils;

/**
 * Lists the driver's credit balances, one amount per currency, formatted in its currency. Rows
 * use the platform one-line list item.
 */
class CreditBalanceAdapter extends ArrayAdapter<CurrencyAmount> {

    CreditBalanceAdapter(Context context) {
        // getView below inflates the row itself, so the resource given here is 0 and goes unused
        // there.
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // Only a null convertView needs a new row; a reused one already holds the text view.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        CurrencyAmount balance = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1))
                .setText(CurrencyNumberUtils.roundNumber(balance.getCurrencyISO(), balance.getValue()));
        return view;
    }
}
