/*
 * A plain text field for the holder's name that offers the three usual view constructors and adds
 * no filter, listener or check of its own.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The card holder's name field of the card form.
 */
public class CardHolderEditText extends AppCompatEditText {

    public CardHolderEditText(Context context) {
        super(context);
    }

    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardHolderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
