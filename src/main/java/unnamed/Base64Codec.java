package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 for stored data: encodeBytes for image bytes sent to the server, encrypt and decrypt for
 * the text kept in the User table's "mk" column (UTF-8 text to Base64 and back).
 */
public class Base64Codec {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }
}
