package unnamed;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyNumberUtils {
    /**
     * Round input to at most two decimals
     * @param input need round
     * @return rounded number as text
     */
    public static String roundNumber(double input){
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(input);
    }

    public static String getNumberOnly(CharSequence input){
        // Eastern Arabic digits are mapped to ASCII first, so they survive the strip of
        // non-digits.
        return toAsciiDigits(input).replaceAll("[^0-9]", "");
    }

    public static String roundNumber(String isoCode, double input){
        return format(isoCode).format(input);
    }

    public static NumberFormat format(String isoCode){
        NumberFormat format = NumberFormat.getCurrencyInstance(LocaleUtils.getSupportLocale());
        Currency currency = getCurrency(isoCode);
        format.setCurrency(currency);
        return format;
    }

    public static String roundNumberNoISO(String isoCode, double input){
        NumberFormat format = format(isoCode);
        String roundedWithISO = format.format(input);
        String symbol = format.getCurrency().getSymbol(LocaleUtils.getSupportLocale());
        // Removes the currency symbol text. Spaces and separators added by the locale stay in
        // place.
        return roundedWithISO.replace(symbol, "");
    }

    /**
     * Get currency with currency code
     * if currency code is empty, default is USD
     *
     * @param isoCode currency code
     * @return Currency
     */
    public static Currency getCurrency(String isoCode) {
        // Empty code means USD. An unknown code falls back to the currency of the supported
        // locale.
        if (TextUtils.isEmpty(isoCode)) {
            isoCode = "USD";
        }
        try {
            return Currency.getInstance(isoCode);
        }catch (Exception e){
            return NumberFormat.getCurrencyInstance(LocaleUtils.getSupportLocale()).getCurrency();
        }
    }

    private static String toAsciiDigits(CharSequence self) {
        String i = self.toString();
        i = i.replace("٠", "0");
        i = i.replace("١", "1");
        i = i.replace("٢", "2");
        i = i.replace("٣", "3");
        i = i.replace("٤", "4");
        i = i.replace("٥", "5");
        i = i.replace("٦", "6");
        i = i.replace("٧", "7");
        i = i.replace("٨", "8");
        i = i.replace("٩", "9");
        return i;
    }

    /**
     * Get 10 to the power of the currency's fraction digits, eg: $ -> 100
     * @param isoCode currency country code
     * @return digits
     */
    public static int digits(String isoCode){
        // Example: a currency with 2 fraction digits gives 100, and 0 digits gives 1.
        return (int) Math.pow(10, format(isoCode).getMaximumFractionDigits());
    }

    /**
     * Get number of fraction digits of the currency, eg: $ -> 2
     * @param isoCode currency country code
     * @return number digits
     */
    public static int numDigits(String isoCode){
        return format(isoCode).getMaximumFractionDigits();
    }

    /**
     * Format number input to currency format
     * @param s old string
     * @param currencySymbol currency country format
     * @return String currency
     */
    public static String formatText(String s, String currencySymbol){
        // Treats all entered digits as minor units. Example: "12345" with 2 digits becomes 123.45
        // formatted.
        String cleanString = s.replaceAll("[^0-9]", "");
        if(TextUtils.isEmpty(cleanString))
            cleanString = "0";

        double parsed = Double.valueOf(cleanString);
        int digits = digits(currencySymbol);
        double cleanValue = CurrencyNumberUtils.round(parsed, digits);
        String result = CurrencyNumberUtils
                .roundNumber(currencySymbol, cleanValue / (double) digits);

        return result;
    }

    /**
     * Returns the index of the first non-digit, non-separator character that is not followed by a
     * digit, or the length if there is none. A trailing such character hits the catch and is
     * skipped.
     */
    public static int indexOfDigit(String input){
        for (int index = 0; index < input.length(); index ++)
        {
            if (!Character.isDigit(input.charAt(index)) && (input.charAt(index) != '.' && input.charAt(index) != ','))
            {
                try{
                    if(!Character.isDigit(input.charAt(index+1))){
                        return index;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return input.length();
    }

    /**
     * Round input after decimal
     * @param value eg: 123.456
     * @param places number decimal need round, places = 2 -> 123.46
     * @return round double
     */
    public static double round(final double value, final int places) {
        // A negative places value returns 0, not the input.
        if (places < 0) return 0;

        // new BigDecimal(double) keeps the exact binary value, so some halves round down, e.g.
        // 2.675 to two places gives 2.67.
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Compares part by part: true at the first current part greater than the server part at the
     * same index, false at the first one less. Missing or non-numeric server parts count as 0.
     */
    public static boolean isOlderVersion(String current, String server){
        String currentArr[] = current.split("\\.");
        String serverArr[] = server.split("\\.");

        int count = 0;
        for(String currentValue : currentArr){
            int serverValue = 0;
            try {
                serverValue = Integer.parseInt(serverArr[count]);
            }catch (Exception e){
                // ignore
            }
            if(Integer.parseInt(currentValue) > serverValue){
                return true;
            }
            if(Integer.parseInt(currentValue) < serverValue){
                return false;
            }
            count ++;
        }

        return false;
    }

    /**
     * Format phone number to US Mask
     * @param number phone number in raw form, eg: +11234567890
     * @return phone number after formatted: (123)456-7890
     * return the number unformatted if an error occurs.
     */
    public static String getFormatPhoneNumber(String number){
        try {
            if(!number.startsWith("+1")) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return PhoneNumberUtils.formatNumber(number
                            , Locale.getDefault().getCountry());
                }
                return number;
            }
            number = number.replace(" ", "").replace("-","");
            number = number.trim();

            // Drops the "+1" and left-pads to ten digits so the three substrings always exist for
            // shorter numbers; longer numbers put the extra digits in the last group.
            long parsedPhone = Long.parseLong(number.substring(2, number.length()));
            DecimalFormat formatter = new DecimalFormat("0000000000");
            String newFormattedPhone = formatter.format(parsedPhone);
            String formattedNumber = "({0}){1}-{2}";
            MessageFormat phoneForm = new MessageFormat(formattedNumber);

            Object phoneArr[] = {newFormattedPhone.substring(0, 3),
                    newFormattedPhone.substring(3, 6),
                    newFormattedPhone.substring(6)};
            return phoneForm.format(phoneArr);
        } catch (Exception e){
            e.printStackTrace();
            return number;
        }
    }
}
