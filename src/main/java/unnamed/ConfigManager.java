package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the driver was last located in China, which picks the map provider. One
 * instance per process, reached through ConfigManager.getInstance or ConfigManager.Companion.
 */
public final class ConfigManager {
    public static final Companion Companion = new Companion();
    private static ConfigManager instance;

    private final SharedPreferences prefs;

    private ConfigManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("QUpConfig", Context.MODE_PRIVATE);
    }

    public static ConfigManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public boolean isInChina() {
        return prefs.getBoolean("inChina", false);
    }

    public void setInChina(Boolean inChina) {
        prefs.edit().putBoolean("inChina", inChina).apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public synchronized ConfigManager getInstance(Context context) {
            if (instance == null) {
                instance = new ConfigManager(context);
            }
            return instance;
        }
    }
}
