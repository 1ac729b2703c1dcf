/*
 * Keeps the field in MM/YY form. After each edit it keeps only the digits and inserts a slash
 * after the first two. A flag stops its own rewrite from being handled again. getExpDate and
 * getExpDateYear read the digits back as a month and a full year.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import unnamed.CardInputListener;
import unnamed.ExpiryDateValidator;

/**
 * The expiry date field, typed as MMYY and shown as MM/YY (the slash is put in after the month).
 * Tells the input listener (element 1) when the date is complete.
 */
public class MonthYearEditText extends AppCompatEditText {
    private CardInputListener inputListener;
    private boolean formatting;

    public MonthYearEditText(Context context) {
        super(context);
        init();
    }

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthYearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Five characters hold four digits plus the slash.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace below fires afterTextChanged again; this early return stops that
                // nested call from reformatting or reporting a second time.
                if (formatting) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                // For example, typing "072" becomes "07/2". Text already in the form "07/27"
                // equals its own formatting, so nothing is replaced.
                String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
                // This fires on every edit that leaves four digits, including re-edits of a
                // complete date.
                if (inputListener != null && digits.length() == 4) {
                    inputListener.onFullTextChange(1);
                }
            }
        });
    }

    public void setFullTextListener(CardInputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Month and four-digit year, e.g. {7, 2027} for "07/27"; {0, 0} while incomplete.
     */
    public int[] getExpDate() {
        String digits = getText() == null ? "" : getText().toString().replaceAll("[^0-9]", "");
        if (digits.length() != 4) {
            return new int[]{0, 0};
        }
        // The year is always taken as 2000 plus the two digits. The month is not range-checked
        // here.
        return new int[]{Integer.parseInt(digits.substring(0, 2)), 2000 + Integer.parseInt(digits.substring(2))};
    }

    /**
     * The date as MM/YYYY, e.g. "07/2027".
     */
    public String getExpDateYear() {
        int[] date = getExpDate();
        // While the date is incomplete this gives "00/0000".
        return String.format(java.util.Locale.US, "%02d/%04d", date[0], date[1]);
    }

    /**
     * A well formed date (month 1 to 12) that has not passed.
     */
    public boolean isValid() {
        return getText() != null && ExpiryDateValidator.isValid(getText().toString());
    }
}
