package unnamed;

import android.util.Log;

/**
 * Static logger for request events. init sets the lowest android.util.Log priority written (the
 * fleet's logLevel, 4 = INFO by default); with debug on every line is written.
 */
public class AppLogger {
    private static int level = Log.INFO;
    private static boolean debug;

    public static void init(int logLevel, boolean debugMode) {
        level = logLevel;
        debug = debugMode;
    }

    public static void i(String tag, String id, Object payload) {
        write(Log.INFO, tag, id, payload);
    }

    public static void d(String tag, String id, Object payload) {
        write(Log.DEBUG, tag, id, payload);
    }

    private static void write(int priority, String tag, String id, Object payload) {
        if (debug || priority >= level) {
            Log.println(priority, tag, id + " " + payload);
        }
    }
}
