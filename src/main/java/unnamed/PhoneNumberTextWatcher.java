/*
 * Reformats a phone number field as it is typed, using libphonenumber's AsYouTypeFormatter.
 * afterTextChanged formats the text with countryCode in front, strips that prefix before writing
 * the result back, and moves the cursor to the formatter's remembered spot. isFormatting stops its
 * own replace from being formatted again. Editing a separator suspends formatting until the field
 * is emptied. setCountryCode must be called before typing, because a null countryCode makes
 * afterTextChanged throw, and that exception is caught and printed.
 */
package unnamed;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberTextWatcher implements TextWatcher {
    private AsYouTypeFormatter formatter;
    /**
     * Set when an edit touches a separator. It stays true while the field has text and clears once
     * afterTextChanged sees it empty.
     */
    private boolean resetPending;
    private boolean isFormatting = false;
    private String countryCode;

    public PhoneNumberTextWatcher(String country) {
        if (country == null) {
            throw new IllegalArgumentException();
        }
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(country);
    }

    public PhoneNumberTextWatcher() {
        this(Locale.getDefault().getCountry());
    }

    public void setCountryCode(String code) {
        countryCode = code;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!isFormatting && !resetPending) {
            // Here count is the number of characters about to be removed, while in onTextChanged
            // it is the number just inserted, so both deleting and typing a separator suspend
            // formatting.
            if (count > 0 && containsSeparator(s, start, count)) {
                resetFormatter();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!isFormatting && !resetPending) {
            if (count > 0 && containsSeparator(s, start, count)) {
                resetFormatter();
            }
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        try {
            if (resetPending) {
                resetPending = s.length() != 0;
                return;
            }
            if (isFormatting) {
                return;
            }

            // The cursor index is shifted by the prefix length: with countryCode "+1" and the
            // cursor at 4 in "2025", formatting sees the cursor at 6 in "+12025".
            String formatted = formatNumber(countryCode + s, Selection.getSelectionEnd(s) + countryCode.length());
            if (countryCode.length() > 4) {
                formatted = formatted.replace(" ", "");
            }
            if (formatted != null) {
                int selectionPosition = formatter.getRememberedPosition();
                isFormatting = true;
                s.replace(0, s.length(), formatted.replace(countryCode, ""), 0, formatted.length() - countryCode.length());
                // The cursor is moved back by the prefix length only when the field kept exactly
                // the stripped text, which is not the case when an input filter changed it, for
                // example.
                if (formatted.replace(countryCode, "").equals(s.toString())) {
                    Selection.setSelection(s, selectionPosition - countryCode.length());
                }
                isFormatting = false;
            }
        } catch (Exception ignore) {
            isFormatting = false;
            ignore.printStackTrace();
        }
    }

    /**
     * Feeds each digit one step late, so the digit just before the cursor is the one fed with
     * position tracking: for "12 3" with the cursor at 3, '2' is remembered. Returns the
     * formatter's output after the last digit, or null if there are no digits.
     */
    private String formatNumber(CharSequence text, int cursorPosition) {
        cursorPosition--;
        formatter.clear();
        char lastNonSeparator = 0;
        boolean hasCursor = false;
        int len = text.length();
        String lastFormatted = null;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastNonSeparator != 0) {
                    lastFormatted = inputDigit(lastNonSeparator, hasCursor);
                    hasCursor = false;
                }
                lastNonSeparator = c;
            }
            if (i == cursorPosition) {
                hasCursor = true;
            }
        }
        if (lastNonSeparator != 0) {
            lastFormatted = inputDigit(lastNonSeparator, hasCursor);
        }
        return lastFormatted;
    }

    private String inputDigit(char c, boolean hasCursor) {
        String formatted = hasCursor ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
        return formatted;
    }

    private void resetFormatter() {
        resetPending = true;
        formatter.clear();
    }

    private boolean containsSeparator(CharSequence s, int start, int count) {
        for (int i = start; i < start + count; i++) {
            char c = s.charAt(i);
            if (!PhoneNumberUtils.isNonSeparator(c)) {
                return true;
            }
        }
        return false;
    }
}
