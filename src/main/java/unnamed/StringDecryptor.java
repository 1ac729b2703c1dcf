package unnamed;

/**
 * Stand-in: the app keeps the fleet's map key encrypted, and how it is decrypted is hidden from the
 * sources. No decoder is written here: decrypt gives no key, so the callers fall back to the key
 * resource (see FleetInfoStore.getGoogleKey and BaseDriverActivity.getGoogleKey).
 */
public final class StringDecryptor {

    private StringDecryptor() {
    }

    public static String decrypt(String encrypted, String key) {
        return null;
    }
}
