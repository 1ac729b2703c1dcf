/*
 * Checks the expiry rule against dates built from the current month, so the cases keep their
 * meaning whenever the test runs, and against fixed malformed strings.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The card expiry rule that the card entry of the receipt and top-up screens rests on. */
public class ExpiryDateValidatorTest {

    /**
     * Calendar.add rolls the year as needed; Calendar.MONTH counts from 0, hence the +1, and the
     * short form keeps the year mod 100.
     */
    private static String expiry(int monthsFromNow, boolean fourDigitYear) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        int year = fourDigitYear ? c.get(Calendar.YEAR) : c.get(Calendar.YEAR) % 100;
        return String.format(Locale.US, fourDigitYear ? "%02d/%04d" : "%02d/%02d", c.get(Calendar.MONTH) + 1, year);
    }

    @Test
    public void acceptsThisMonthAndLaterInBothYearForms() {
        assertTrue(ExpiryDateValidator.isValid(expiry(0, false)));
        // Fourteen months ahead always lands in a later year, here written with four digits.
        assertTrue(ExpiryDateValidator.isValid(expiry(14, true)));
    }

    @Test
    public void refusesPastMonthsBadMonthsAndMalformedInput() {
        assertFalse(ExpiryDateValidator.isValid(expiry(-1, false)));
        assertFalse(ExpiryDateValidator.isValid(expiry(-13, true)));
        // In turn: month 13, no slash, a letter in the month, a three-digit year.
        assertFalse(ExpiryDateValidator.isValid("13/30"));
        assertFalse(ExpiryDateValidator.isValid("1230"));
        assertFalse(ExpiryDateValidator.isValid("1a/30"));
        assertFalse(ExpiryDateValidator.isValid("12/300"));
    }
}
