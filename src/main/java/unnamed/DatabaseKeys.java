package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in: the prefix of the key that decrypts the stored map key is derived in a way hidden from
 * the sources (see StringDecryptor); none is derived here.
 */
public final class DatabaseKeys {

    private DatabaseKeys() {
    }

    public static String getKeyPrefix(SQLiteDatabase db) {
        return "";
    }
}
