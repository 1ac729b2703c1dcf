/*
 * Parses server timestamp strings and renders them as display text in several layouts, and turns
 * durations into text. Most of the string formatters pass input through parseAnyFormat, which
 * tries three patterns in turn and falls back to the current time, so unreadable input shows as
 * "now" rather than failing. The 12h or 24h choice is read from LocalDataStore on each call. Each
 * method builds its own SimpleDateFormat, so no formatter state is shared between calls.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import com.mivitra.yepdrive.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Utility class to format date
 */
public class DateFormatter {

    /**
     * Writes the instant in GMT with a literal Z, the same pattern parseAnyFormat tries first, so
     * its output parses back to the same millisecond.
     */
    public static String formatDatePickUpTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        TimeZone utcZone = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(utcZone);
        return sdf.format(date);
    }

    /**
     * The first two patterns read the text as GMT; the third sets no zone, so it reads in the
     * device default zone. Only ParseException is caught, and when all three fail the current time
     * is returned.
     */
    private static Date parseAnyFormat(String date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            TimeZone utcZone = TimeZone.getTimeZone("GMT");
            simpleDateFormat.setTimeZone(utcZone);
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                TimeZone utcZone = TimeZone.getTimeZone("GMT");
                simpleDateFormat.setTimeZone(utcZone);
                return simpleDateFormat.parse(date);
            }catch (ParseException e1){
                try{
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                    return simpleDateFormat.parse(date);
                }catch (ParseException e2){
                    return new Date();
                }
            }
        }
    }

    /**
     * Formats the instant as wall-clock text in the given zone, then parses that text back in the
     * device zone, giving a Date whose local fields show the target zone's clock. Example: 12:00
     * UTC with a zone five hours behind gives "7:00 AM", read back as 7:00 device time. Seconds
     * are dropped because the pattern stops at minutes.
     */
    public static Date parseDate(String date, String timezone)
    {
        try {
            SimpleDateFormat inputSdf = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
            SimpleDateFormat outputSDF = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
            inputSdf.setTimeZone(TimeZone.getTimeZone(timezone));
            Date inputDate = parseAnyFormat(date);
            String inputStr = inputSdf.format(inputDate);
            return outputSDF.parse(inputStr);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Re-renders any of the three accepted inputs as device-local "yyyy-MM-dd HH:mm:ss".
     */
    public static String pareDateReport(String date_string){
        SimpleDateFormat outputSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        outputSDF.setTimeZone(TimeZone.getDefault());
        Date date = parseAnyFormat(date_string);
        return outputSDF.format(date);
    }

    public static String formatDate(String date, Context context) {
        SimpleDateFormat outputSDF;
        if (LocalDataStore.getInstance(context).is24h()) {
            outputSDF = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
        } else {
            outputSDF = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
        }
        outputSDF.setTimeZone(TimeZone.getDefault());
        Date inputDate = parseAnyFormat(date);
        return outputSDF.format(inputDate);
    }

    /**
     * Like the two-argument formatDate but with a weekday prefix and rendered in the zone id
     * passed as utc.
     */
    public static String formatDate(String date, String utc, Context context) {
        SimpleDateFormat outputSDF;
        if (LocalDataStore.getInstance(context).is24h()) {
            outputSDF = new SimpleDateFormat("EEE - MMM dd, yyyy HH:mm", Locale.getDefault());
        } else {
            outputSDF = new SimpleDateFormat("EEE - MMM dd, yyyy h:mm aa", Locale.getDefault());
        }
        outputSDF.setTimeZone(TimeZone.getTimeZone(utc));
        Date inputDate = parseAnyFormat(date);
        return outputSDF.format(inputDate);
    }

    /**
     * Accepts only the ISO pattern; if parsing fails the current time is kept. Output uses the
     * device zone.
     */
    public static String formatDateReport(String date, Context context) {
        SimpleDateFormat outputSDF;
        // This parser reads the text in GMT, so the trailing 'Z' is applied as UTC, like
        // parseAnyFormat.
        SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        inputSDF.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date inputDate = new Date();
        try {
            inputDate = inputSDF.parse(date);
        } catch (ParseException e) {
            // ignore
        }
        if (LocalDataStore.getInstance(context).is24h()) {
            outputSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        } else {
            outputSDF = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
        }
        return outputSDF.format(inputDate);
    }

    /**
     * The input is parsed in the device default zone, not GMT, so the same text gives a different
     * instant here than through parseAnyFormat's second pattern.
     */
    public static String formatDateSettlement(String date, Context context) {
        SimpleDateFormat outputSDF;
        SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date inputDate = new Date();
        try {
            inputDate = inputSDF.parse(date);
        } catch (ParseException e) {
            // ignore
        }

        if (LocalDataStore.getInstance(context).is24h()) {
            outputSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        } else {
            outputSDF = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
        }
        return outputSDF.format(inputDate);
    }

    /**
     * Any runtime exception, for example from a null date, yields an empty string.
     */
    static String formatTimeInZone(String date, String utc, Context context) {
        try {
            SimpleDateFormat simpleDateFormat;
            if (LocalDataStore.getInstance(context).is24h()) {
                simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            }
            TimeZone utcZone = TimeZone.getTimeZone(utc);
            simpleDateFormat.setTimeZone(utcZone);
            Date time = parseAnyFormat(date);
            return simpleDateFormat.format(time);
        } catch (Exception e) {
            return "";
        }
    }

    static String formatDateSlash(String date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            Date time = parseAnyFormat(date);
            return simpleDateFormat.format(time);
        }catch (Exception e){
            return "";
        }
    }

    public static String formatDateYY(String date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date time = parseAnyFormat(date);
        return simpleDateFormat.format(time);
    }

    /**
     * Shows only the time when the instant falls on today's date in the device zone, otherwise
     * only the date.
     */
    public static String formatDateInBox(String date, Context context){
        SimpleDateFormat simpleDateFormat;
        Date time = parseAnyFormat(date);
        if(DateUtils.isToday(time.getTime())) {
            if (LocalDataStore.getInstance(context).is24h()) {
                simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            }
        }else {
            simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        }
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(time);
    }

    /**
     * Adds the two second counts, then splits into whole hours and the remaining whole minutes;
     * leftover seconds are dropped. Values above 1 pick the plural resource, so 0 and 1 use the
     * singular. Example: 3720 and 0 give 1 hour and 2 minutes, so format_hour_mins; 59 seconds
     * give 0 minutes and format_min.
     */
    public static String getMin(long seconds1, long seconds2, Context context){
        long seconds = seconds1 + seconds2;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if(hours > 0) {
            if (hours > 1 && minutes > 1) {
                return context.getString(R.string.format_hours_mins, hours, minutes);
            } else if (hours > 1 && minutes <= 1) {
                return context.getString(R.string.format_hours_min, hours, minutes);
            } else if (hours <= 1 && minutes > 1) {
                return context.getString(R.string.format_hour_mins, hours, minutes);
            } else {
                return context.getString(R.string.format_hour_min, hours, minutes);
            }
        } else {
            if (minutes > 1) {
                return context.getString(R.string.format_mins, minutes);
            } else {
                return context.getString(R.string.format_min, minutes);
            }
        }
    }

    /**
     * Gives HH:MM:SS once the duration reaches an hour, otherwise MM:SS, each field taken as the
     * remainder after the larger unit. Example: 3,725,000 ms gives "01:02:05" and 125,000 ms gives
     * "02:05". Hours are not wrapped at 24.
     */
    @SuppressLint("DefaultLocale")
    public static String getMin(long millis){
        if(TimeUnit.MILLISECONDS.toHours(millis) > 0) {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        } else {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }
    }
}
