package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * Joins list items into one text.
 */
public class ListUtils {

    public static String join(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }
}
