package unnamed;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks that a text is an e-mail address.
 */
public class EmailValidator {

    public static boolean validate(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
