package unnamed;

import android.text.TextUtils;

/**
 * Upper-cases the first letter of a text, for titles.
 */
public class StringCaseUtils {

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
