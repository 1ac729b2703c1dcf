package unnamed;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * Util class to check expiry card is valid or not
 */
public class ExpiryDateValidator {

    private final Calendar calendar;

    private static final ExpiryDateValidator INSTANCE
            = new ExpiryDateValidator(java.util.Calendar.getInstance());

    /**
     * The calendar is read once at class load, so the current month and year stay fixed for the
     * life of the process.
     */
    private ExpiryDateValidator(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Valid expiry in form 'mm/yy' or 'mm/yyyy'
     *
     * @param expiry Expiry date in string
     * @return true if expiry date is valid
     */
    public static boolean isValid(String expiry) {
        return INSTANCE.isWellFormedExpiry(expiry);
    }

    /**
     * Valid expiry in form 'mm/yy' or 'mm/yyyy'
     *
     * @param expiry Expiry date in string
     * @return Valid / not valid
     */
    private boolean isWellFormedExpiry(String expiry) {
        // Accepts "mm/yy" or "mm/yyyy" with digits only, a month of 1..12, and not earlier than
        // the current month.
        if (!expiry.contains("/")) {
            return false;
        }

        String[] splits = expiry.split("/");

        if (splits.length != 2) {
            return false;
        }

        String mm = splits[0];
        String yy = splits[1];

        // Checked before parseInt, so the later parses cannot fail on letters or signs.
        for (char c : expiry.toCharArray()) {
            if (c != '/' && !Character.isDigit(c)) {
                // illegal characters
                return false;
            }
        }

        if (TextUtils.isEmpty(mm)) {
            return false;
        }

        int month = Integer.parseInt(mm);
        if (month < 1 || month > 12) {
            return false;
        }

        // form expiry year to 2-digit form
        int year;
        int currentMonth = currentMonth();
        int currentYear = currentYearSuffix();
        switch (yy.length()) {
            case 2:
                year = Integer.parseInt(yy);
                break;
            case 4:
                // A four-digit year keeps only its last two digits, so 2025 and 3025 are treated
                // alike.
                year = Integer.parseInt(yy) % 100;
                break;
            default:
                return false;
        }

        // edge case
        if (year == currentYear && month < currentMonth) {
            return false;
        }

        // handle case: 82 (2082) > current 19 or 20 year
        // handle case: 16 (2016) < current 17 year
        if (year < currentYear) {
            // normalize to get the end of century year
            int normalizedYear = year + 100;
            // normalizedYear should larger than or equal current year
            // if true -> this card is out-of-date
            // if false -> this card is not out-of-date
            return (normalizedYear - currentYear) > 20 ? false : true;
        }

        return true;
    }

    /**
     * Get current month in number
     * e.g. January -> 1, ...
     *
     * @return current month in number
     */
    private int currentMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Get 2-digit form year from 4-digit form year
     * e.g. 2017 -> 17, 4017 -> 17
     *
     * @return 2-digit form year from 4-digit form year
     */
    private int currentYearSuffix() {
        return calendar.get(Calendar.YEAR) % 100;
    }
}
