/*
 * Keeps the code's length filter in step with the brand given to setCardType. It reports
 * completion through a text watcher set up in init, which starts from the unknown brand until a
 * brand is set.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import unnamed.CardInputListener;
import unnamed.CardType;

/**
 * The security code field, as long as the card brand's code (4 digits for American Express, 3
 * otherwise, up to 4 while the brand is unknown). Tells the input listener (element 2) when the
 * code is complete.
 */
public class CvvEditText extends AppCompatEditText {
    private CardInputListener inputListener;
    private CardType cardType = CardType.UNKNOWN;

    public CvvEditText(Context context) {
        super(context);
        init();
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvvEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setCardType(CardType.UNKNOWN);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This counts every character, not only digits. It fires on each edit that leaves
                // the text at exactly the brand's length, so deleting a character and typing it
                // again reports once more.
                if (inputListener != null && s.length() == cardType.getCvvLength()) {
                    inputListener.onFullTextChange(2);
                }
            }
        });
    }

    public void setFullTextListener(CardInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
        // Setting the filters replaces any others on the field. A LengthFilter only limits new
        // input, so text already longer than the new length stays until it is edited.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.getCvvLength())});
    }

    public boolean isValid() {
        // Trimmed length must lie between 3 and the brand's length; with length 4, "12" fails
        // while "123" and "1234" pass. The characters themselves are not checked.
        int length = getText() == null ? 0 : getText().toString().trim().length();
        return length >= 3 && length <= cardType.getCvvLength();
    }
}
